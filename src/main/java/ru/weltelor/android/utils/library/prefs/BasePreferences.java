/*
 * Wraps one private SharedPreferences file with a stored layout version. The constructor reads the
 * version under "v" and runs the optional PrefsHelper migration when asked to and the file is
 * older. It then calls onCreate for a file with no version, or onUpgrade for an older one. Policy
 * and DefaultPolicy are inner classes bound to a store, so they share its file and keep each
 * entry's update time in it.
 */
package ru.weltelor.android.utils.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * A SharedPreferences file whose layout has a version, kept under the key "v". A store built with
 * migrate set hands a file of an older version to its PrefsHelper at construction. The policy
 * keeps update times of named entries in the same file and tells whether they are stale.
 */
public abstract class BasePreferences {
    /**
     * Entries whose policy names no other age are stale after a day.
     */
    public static final long DEFAULT_MAX_AGE = 24L * 60 * 60 * 1000;

    protected final int version;
    protected Policy policy;
    private final SharedPreferences preferences;

    public BasePreferences(Context context, String name, int version) {
        this(context, name, version, false);
    }

    /**
     * The hooks run inside the base constructor, before a subclass's own fields are assigned.
     * Migration reads and writes through the same file, and onCreate still follows it when the
     * stored version was 0.
     */
    public BasePreferences(Context context, String name, int version, boolean migrate) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.version = version;
        int stored = getStoredVersion();
        if (migrate && stored < version) {
            PrefsHelper helper = createPrefsHelper(stored);
            if (helper != null) {
                helper.readLegacy(preferences);
                helper.writeMigrated(preferences);
            }
        }
        // For example, with version 3: stored 0 calls onCreate, stored 2 calls onUpgrade, and
        // stored 3 or 5 calls neither.
        if (stored == 0) {
            onCreate();
        } else if (stored < version) {
            onUpgrade();
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * The version stored in the file, 0 when none is.
     */
    protected final int getStoredVersion() {
        return preferences.getInt("v", 0);
    }

    /**
     * Whether the file holds this store's version.
     */
    public boolean isVersionSaved() {
        return getStoredVersion() == version;
    }

    /**
     * A file written by a newer version keeps its version.
     */
    protected boolean isVersionWriteDisabled() {
        return getStoredVersion() > version;
    }

    /**
     * The helper that converts a file of the given older version; none by default.
     */
    protected PrefsHelper createPrefsHelper(int revision) {
        return null;
    }

    /** Called at construction when the file holds no version yet. */
    protected void onCreate() {
    }

    /** Called at construction when the file holds an older version. */
    protected void onUpgrade() {
    }

    /** Hooks of the stores that load or save their fields themselves. */
    protected void onLoad() {
    }

    protected void onSave() {
    }

    protected void onDestroy() {
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public Policy getCache() {
        return policy;
    }

    /**
     * Converts a file of an older revision: reads the old values, then writes them anew.
     */
    public abstract class PrefsHelper {
        protected final int revision;

        public PrefsHelper(int revision) {
            this.revision = revision;
        }

        public abstract void readLegacy(SharedPreferences prefs);

        public abstract void writeMigrated(SharedPreferences prefs);
    }

    /**
     * Update times of entries, stored in the file under the entry key joined with its sub-key.
     */
    public abstract class Policy {
        public abstract boolean isStale(String key, String timestamp);

        public boolean isUpToDate(String key, String timestamp) {
            return !isStale(key, timestamp);
        }

        public void setLastUpdate(String key, String timestamp, Calendar time) {
            // Written with apply, so the disk write happens in the background, while later reads
            // in this process already see the new value.
            preferences.edit().putLong(key + timestamp, time.getTimeInMillis()).apply();
        }

        /**
         * True when the entry was never updated or its update is older than maxAge milliseconds.
         */
        public boolean isOlderThan(String key, String timestamp, long maxAge) {
            // 0 stands for a missing time. An update 25 hours ago gives 90,000,000 ms, more than a
            // day's 86,400,000, so it is stale. A time in the future gives a negative difference
            // and counts as fresh.
            long updated = preferences.getLong(key + timestamp, 0);
            return updated == 0 || System.currentTimeMillis() - updated > maxAge;
        }
    }

    /**
     * As an inner class, this is created from a store instance, as in prefs.new DefaultPolicy(),
     * and it reads that store's file.
     */
    public class DefaultPolicy extends Policy {
        @Override
        public boolean isStale(String key, String timestamp) {
            return isOlderThan(key, timestamp, DEFAULT_MAX_AGE);
        }
    }
}
