/*
 * Stores the app's last recorded version code and boolean flags in versioned SharedPreferences.
 * getAppVersion, markUpdated and setFlag work on the preferences directly, while load and save
 * move "app_version" between the preferences and the appVersion field.
 */
package ru.weltelor.android.auto.app.version;

import android.content.Context;
import android.content.SharedPreferences;

import ru.weltelor.android.utils.library.prefs.VersionedPreferences;

public final class VersionPreferences extends VersionedPreferences {
    private int appVersion;

    public VersionPreferences(Context context, String name) {
        super(context, name, 1);
    }

    public int getAppVersion() {
        // Stays 0 when initOrRead() returns false, when no version is stored, or when
        // "app_version" holds a non-int so that getInt throws ClassCastException.
        int version = 0;
        try {
            if (initOrRead()) {
                version = getPreferences().getInt("app_version", 0);
            }
        } catch (ClassCastException ignored) {
            // do-nothing
        }
        return version;
    }

    public void markUpdated() {
        boolean notReady = !initOrRead();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (notReady) {
            editor.putInt("v", version);
        }
        // Any earlier value is overwritten, so getAppVersion returns this constant afterwards.
        editor.putInt("app_version", 2004001);
        editor.apply();
    }

    public void setFlag(String flag) {
        boolean notReady = !initOrRead();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (notReady) {
            editor.putInt("v", version);
        }
        // Flags are only ever set to true; no method in this class clears or reads them.
        editor.putBoolean(flag, true);
        editor.apply();
    }

    @Override
    protected void load() {
        // Reset first, so a ClassCastException below leaves appVersion at 0 rather than a stale
        // value.
        appVersion = 0;

        SharedPreferences preferences = getPreferences();
        try {
            appVersion = preferences.getInt("app_version", 0);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("v", version);
        editor.putInt("app_version", appVersion);
        editor.apply();
    }
}
