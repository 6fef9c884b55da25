/*
 * Reads and writes single long and string values in form storage preferences, gated by the version
 * check. While isVersionValid is false, reads return the default: 0 for longs, or the given
 * content for strings. Each write also stores the current version under "v" in the same edit.
 */
package ru.weltelor.android.auto.model.form;

import android.content.Context;
import android.content.SharedPreferences;

import ru.weltelor.android.utils.library.forms.PreferencesFormStorage;

/**
 * Form storage with plain long and string values
 */
public final class CachePrefs extends PreferencesFormStorage {
    public CachePrefs(Context app, String storeName) {
        super(app, storeName);
    }

    public final long readLong(String key) {
        // A missing key and an invalid version both give 0, so callers cannot tell them apart.
        return this.isVersionValid() ? this.getPreferences().getLong(key, 0) : 0;
    }

    public final void writeLong(String key, long value) {
        // The version check runs before editing, so the version stamp and the value go out in one
        // apply.
        boolean isVersionUp = !this.isVersionValid();
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        if (isVersionUp) {
            editor.putInt("v", this.version);
        }

        editor.putLong(key, value);
        editor.apply();
    }

    public final String readString(String key, String content) {
        return this.isVersionValid() ? this.getPreferences().getString(key, content) : content;
    }

    public final void writeString(String key, String content) {
        boolean isVersionUp = !this.isVersionValid();
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        if (isVersionUp) {
            editor.putInt("v", this.version);
        }

        editor.putString(key, content);
        editor.apply();
    }
}
