/*
 * Wraps a BasePreferences file with a version probe and a replaceable entry validator. exists
 * checks only for the raw "v" key, while isCurrentVersion defers to isVersionSaved, so a file can
 * exist yet not hold the current version. Each validator is an inner instance bound to this
 * storage.
 */
package ru.weltelor.android.utils.library.storage;

import android.content.Context;

import java.util.Calendar;

import ru.weltelor.android.utils.library.prefs.BasePreferences;

/**
 * A versioned preferences file with a validator that keeps the update times of its entries.
 */
public abstract class PreferencesStorage extends BasePreferences {
    /**
     * Each storage gets its own validator; setValidator(null) makes getValidator return null.
     */
    private Validator validator = new Validator();

    public PreferencesStorage(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * Whether the file holds a version at all.
     */
    public boolean exists() {
        // Tests only that the key is present, not which version it holds.
        return getPreferences().contains("v");
    }

    public boolean isCurrentVersion() {
        return isVersionSaved();
    }

    public Validator getValidator() {
        return validator;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    /**
     * An entry is valid for a day after its update unless a subclass names another age.
     */
    public class Validator extends DefaultPolicy {
        public boolean isEntryValid(String key, String value) {
            // Delegates to the freshness check of DefaultPolicy.
            return isUpToDate(key, value);
        }

        public boolean isEntryValid(String key, String value, long maxAge) {
            // The inverse of isOlderThan for the given maxAge.
            return !isOlderThan(key, value, maxAge);
        }

        public void setUpdated(String key, String value, Calendar time) {
            setLastUpdate(key, value, time);
        }
    }
}
