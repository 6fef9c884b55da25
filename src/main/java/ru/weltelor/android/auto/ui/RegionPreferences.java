/*
 * Reads the region id from the default shared preferences, under the key named by the
 * pref_key_region_id resource, returning "74" when nothing is stored.
 */
package ru.weltelor.android.auto.ui;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.weltelor.android.auto.r74.R;

public final class RegionPreferences {
    public static String getRegionId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_key_region_id), "74");
    }
}
