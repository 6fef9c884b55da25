/*
 * Gates reading on the stored version: initOrRead calls load only when isVersionValid holds, which
 * by default defers to the base class's isVersionSaved. It returns the outcome, so a caller knows
 * whether values came from the file. Subclasses fill in load and save, and can supply a Migration
 * through createUpgradeHelper. That hook is the only route into the base class's
 * createPrefsHelper, because that override is final. setUpgradeStrategy runs the strategy against
 * the stored version at once and does not keep it.
 */
package ru.weltelor.android.utils.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A store that reads its values only while the file holds its version: initOrRead loads them then
 * and tells whether it did. Its Migration converts a file of an older version at construction; an
 * UpgradeStrategy set later drops the values of an older version.
 */
public abstract class VersionedPreferences extends BasePreferences {
    protected final int currentVersion;

    public VersionedPreferences(Context context, String name, int version) {
        // Passes false for migrate.
        this(context, name, version, false);
    }

    public VersionedPreferences(Context context, String name, int version, boolean migrate) {
        super(context, name, version, migrate);
        this.currentVersion = version;
    }

    /**
     * Loads the values when the file holds this version.
     *
     * @return whether it does
     */
    public boolean initOrRead() {
        // On false, load is never called, so nothing is read from the file.
        if (isVersionValid()) {
            load();
            return true;
        }
        return false;
    }

    /**
     * Subclasses override this to widen or narrow the version check that initOrRead depends on.
     */
    protected boolean isVersionValid() {
        return isVersionSaved();
    }

    /**
     * Empty by default; subclasses read their fields here.
     */
    protected void load() {
    }

    protected void save() {
    }

    /**
     * Applies the strategy at once to a file of an older version.
     */
    public void setUpgradeStrategy(UpgradeStrategy strategy) {
        int stored = getStoredVersion();
        // A stored version of 0 is skipped, as is one at or above version. For example, with
        // stored 2 and version 3 the strategy runs with fromVersion 2, while stored 0 or 3 leaves
        // the file untouched.
        if (stored != 0 && stored < version) {
            // The strategy must be non-null whenever the stored version is older.
            strategy.upgrade(getPreferences(), stored);
        }
    }

    protected Migration createUpgradeHelper(int version) {
        // Null by default, so no migration helper is created.
        return null;
    }

    @Override
    protected final PrefsHelper createPrefsHelper(int revision) {
        // Final, so subclasses go through createUpgradeHelper instead.
        return createUpgradeHelper(revision);
    }

    /**
     * Drops every value of the older version, so the store starts empty.
     */
    public static class UpgradeStrategy {
        public void upgrade(SharedPreferences preferences, int fromVersion) {
            // apply clears the in-memory values at once and writes to disk in the background, so
            // later reads see an empty store.
            preferences.edit().clear().apply();
        }
    }

    /**
     * Converts a file of an older version: loadLegacy reads it, saveLegacy writes the result.
     */
    public abstract class Migration extends PrefsHelper {
        protected final int fromVersion;

        public Migration(int version) {
            super(version);
            this.fromVersion = version;
        }

        public abstract void loadLegacy(SharedPreferences preferences);

        public abstract void saveLegacy(SharedPreferences preferences);

        @Override
        public final void readLegacy(SharedPreferences prefs) {
            // Both overrides are final so subclasses implement only loadLegacy and saveLegacy.
            loadLegacy(prefs);
        }

        @Override
        public final void writeMigrated(SharedPreferences prefs) {
            saveLegacy(prefs);
        }
    }
}
