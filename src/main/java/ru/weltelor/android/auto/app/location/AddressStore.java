package ru.weltelor.android.auto.app.location;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.DateUtils;
import ru.weltelor.android.utils.library.storage.PreferencesStorage;

/**
 * Cache for saved addresses
 */
public final class AddressStore extends PreferencesStorage {
    public AddressStore(Context ctx, String file) {
        super(ctx, file, 1);
        // The validator limits how long "last_update" counts as fresh.
        this.setValidator(new FreshnessPolicy());
    }

    /**
     * The update time stays valid for a week
     */
    public final class FreshnessPolicy extends PreferencesStorage.Validator {
        @Override
        public final boolean isEntryValid(String prefKey, String val) {
            // 604800000 = 7 * 24 * 60 * 60 * 1000, a week in milliseconds; other keys use the
            // default rule.
            return prefKey.equals("last_update")
                    ? this.isEntryValid(prefKey, val, 604800000)
                    : super.isEntryValid(prefKey, val);
        }
    }

    /**
     * Save address to cache
     * @param address Current or recent address
     */
    public final void saveAddress(Address address) {
        boolean isVersionUp = !this.isCurrentVersion();
        SharedPreferences.Editor editor = this.getPreferences().edit();
        // The version is stamped only when the stored one is outdated, so later reads accept the
        // data.
        if (isVersionUp) {
            editor.putInt("v", this.version);
        }

        editor.putString("Code", address.code);

        try {
            JSONObject data = address.toJson();
            // If JSON conversion fails, "Code" is still replaced while the previous "Value" stays.
            editor.putString("Value", data.toString());
        } catch (JSONException e1) {
        }

        this.getValidator().setUpdated("last_update", "", DateUtils.currentCalendar());
        editor.apply();
    }

    /**
     * Read address from cache
     * @return Saved address, or null when the stored version is outdated
     */
    public final Address loadAddress() {
        Address addr = null;
        // An outdated store yields null rather than data in an older layout.
        if (this.isCurrentVersion()) {
            SharedPreferences prefs = this.getPreferences();
            addr = new Address(prefs.getString("Code", ""));
            try {
                // A missing value gives new JSONObject("") which throws, so the address keeps only
                // its code.
                addr.readJson(new JSONObject(prefs.getString("Value", "")));
            } catch (JSONException e) {
            }
        }

        return addr;
    }

    public final boolean isCachedFor(String code) {
        String actualCode = this.getPreferences().getString("Code", "");
        // The version is not checked here, only the code and the update time.
        return actualCode.equals(code) && this.getValidator().isEntryValid("last_update", "");
    }

    /**
     * @return Whether the saved address changed since resetChanged was last called with this key
     */
    public final boolean isChanged(String key) {
        SharedPreferences prefs = this.getPreferences();
        return !prefs.getString("Code", "").equals(prefs.getString("Seen_" + key, ""));
    }

    /**
     * Marks the saved address as seen under this key
     */
    public final void resetChanged(String key) {
        SharedPreferences prefs = this.getPreferences();
        prefs.edit().putString("Seen_" + key, prefs.getString("Code", "")).apply();
    }

    @Override
    protected final void onCreate() {}

    @Override
    protected final void onUpgrade() {}
}
