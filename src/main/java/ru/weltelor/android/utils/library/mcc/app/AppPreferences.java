/*
 * Stores app state in a SharedPreferences file through BasePreferences: the terms-of-use text,
 * cached config and services responses, and the time the new-version dialog was shown. Each setter
 * also writes the "v" version entry in the same editor when isVersionSaved() reports false. Each
 * string getter returns its fallback until the version is saved, so a value is only read back from
 * a file that carries the version. UpdatePolicy, installed in the constructor, decides staleness
 * per timestamp key.
 */
package ru.weltelor.android.utils.library.mcc.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import ru.weltelor.android.utils.library.prefs.BasePreferences;

public final class AppPreferences extends BasePreferences
{
    /** terms of use */
    private static final String KEY_TERMS_OF_USE = "terms_of_use";
    /** check update for key */
    private static final String KEY_TOU_TIMESTAMP = "terms_of_use_last_update";
    private static final String KEY_CONFIG_TIMESTAMP = "config_last_update";
    private static final String KEY_SERVICES_TIMESTAMP = "services_last_update";
    /** new version dialog timestamp */
    private static final String KEY_DIALOG_TIMESTAMP = "new_version_dialog_has_shown";
    /** default dialog time */
    private static final int DEFAULT_DIALOG_TIME = 2004001;
    /** config response */
    private static final String KEY_CONFIG_RESPONSE = "config_response";
    /** services response */
    private static final String KEY_SAPPS_RESPONSE = "services_response";

    public AppPreferences(@NonNull final Context context, @NonNull final String fileName)
    {
        super(context, fileName, 1);
        // getPolicy() and getCache() both cast policy to UpdatePolicy, so replacing it later with
        // another Policy type would make them throw ClassCastException.
        setPolicy(new UpdatePolicy());
    }

    @Override
    protected void onLoad()
    {

    }

    @Override
    protected void onSave()
    {

    }

    public final UpdatePolicy getPolicy()
    {
        return (UpdatePolicy) policy;
    }

    public final void setTermsOfUse(final String terms)
    {
        // Putting "v" and the value in one editor means a single apply() stores both together;
        // apply() updates memory at once and writes to disk in the background.
        boolean needsVersion = !isVersionSaved();
        final SharedPreferences.Editor editor = getPreferences().edit();

        if (needsVersion) {
            editor.putInt("v", version);
        }

        editor.putString(KEY_TERMS_OF_USE, terms);
        editor.apply();
    }

    public final String getTermsOfUse()
    {
        // Returns null, not an empty string, when no version is stored; the config and services
        // getters return "" in that case instead.
        if (!isVersionSaved()) {
            return null;
        }
        return getPreferences().getString(KEY_TERMS_OF_USE, null);
    }

    public final boolean isTermsOfUseOutdated()
    {
        // Passes the terms timestamp key, which UpdatePolicy maps to a seven-day window.
        return getPolicy().isStale(KEY_TOU_TIMESTAMP, "");
    }

    public final long getNewVersionDialogShown()
    {
        // DEFAULT_DIALOG_TIME is returned when no timestamp has been stored; unlike the string
        // getters, this one does not check isVersionSaved().
        return getPreferences().getLong(KEY_DIALOG_TIMESTAMP, DEFAULT_DIALOG_TIME);
    }

    public final void setNewVersionDialogShown(long newDialogTimestamp)
    {
        boolean needsVersion = !isVersionSaved();
        final SharedPreferences.Editor editor = getPreferences().edit();

        if (needsVersion) {
            editor.putInt("v", version);
        }

        editor.putLong(KEY_DIALOG_TIMESTAMP, newDialogTimestamp);
        editor.apply();
    }

    public final void setConfigResponse(final String response)
    {
        boolean needsVersion = !isVersionSaved();
        final SharedPreferences.Editor editor = getPreferences().edit();

        if (needsVersion) {
            editor.putInt("v", version);
        }

        editor.putString(KEY_CONFIG_RESPONSE, response);
        editor.apply();
    }

    public final String getConfigResponse()
    {
        if (!isVersionSaved()) {
            return "";
        }
        return getPreferences().getString(KEY_CONFIG_RESPONSE, "");
    }

    public final void setServicesResponse(final String response)
    {
        boolean needsVersion = !isVersionSaved();
        final SharedPreferences.Editor editor = getPreferences().edit();

        if (needsVersion) {
            editor.putInt("v", version);
        }

        editor.putString(KEY_SAPPS_RESPONSE, response);
        editor.apply();
    }

    public final String getServicesResponse()
    {
        if (!isVersionSaved()) {
            return "";
        }
        return getPreferences().getString(KEY_SAPPS_RESPONSE, "");
    }

    @Override
    public final BasePreferences.Policy getCache()
    {
        return (UpdatePolicy) policy;
    }

    public final class UpdatePolicy extends BasePreferences.DefaultPolicy
    {
        public UpdatePolicy()
        {
            super();
        }

        /**
         * Picks the maximum age by key: 7 days, which is 604,800,000 ms, for the terms key, and 1
         * day, which is 86,400,000 ms, for the config and services keys. Any other key falls back
         * to DefaultPolicy's rule, and isOlderThan does the comparison itself.
         */
        @Override
        public final boolean isStale(String key, String timestamp)
        {
            if (key.equals(KEY_TOU_TIMESTAMP)) {
                return isOlderThan(key, timestamp, TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS));
            } else if (key.equals(KEY_CONFIG_TIMESTAMP)) {
                return isOlderThan(key, timestamp, TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
            } else if (key.equals(KEY_SERVICES_TIMESTAMP)) {
                return isOlderThan(key, timestamp, TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
            }
            return super.isStale(key, timestamp);
        }
    }
}
