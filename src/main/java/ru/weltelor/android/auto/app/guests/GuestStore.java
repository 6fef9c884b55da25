/*
 * Keeps up to maxGuests guest ids in SharedPreferences as a ring of slots "userId0", "userId1" and
 * so on, each with a "guestNotify" flag, plus "size" and "current" counters. registerGuest returns
 * the slot of a known id or writes the new id into the slot named by "current". dismissNotify and
 * shouldNotify call registerGuest first, so asking about an unknown guest also stores it.
 */
package ru.weltelor.android.auto.app.guests;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import ru.weltelor.android.utils.library.storage.PreferencesStorage;

/**
 * Unique guests cache
 */
public final class GuestStore extends PreferencesStorage {
    /**
     * Fill the circle, then spin
     */
    private int maxGuests = 20;

    public GuestStore(Context app, String storeName) {
        super(app, storeName, 1);

        // Stamps the current version when the stored one differs; no guest entries are cleared
        // here.
        if (!this.isCurrentVersion()) {
            SharedPreferences prefs = this.getPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("v", this.version);
            editor.apply();
        }

    }

    /**
     * Save unfamiliar guests and ignore familiar among them
     * @param guest Unique user id
     * @return Position in the array
     */
    public final int registerGuest(String guest) {
        boolean isVersionUp = !this.isCurrentVersion();
        SharedPreferences readPrefs = this.getPreferences();
        SharedPreferences.Editor writePrefs = readPrefs.edit();

        if (isVersionUp) {
            writePrefs.putInt("v", this.version);
        }

        readPrefs = this.getPreferences();
        int count = readPrefs.getInt("size", 0);
        ArrayList guests = new ArrayList();

        for (int i = 0; i < count; ++i) {
            guests.add(readPrefs.getString("userId" + i, ""));
        }

        // A known id returns its slot at once, and its notify flag is left as it is.
        int position = guests.indexOf(guest);
        if (position >= 0) {
            return position;
        } else {
            // Example with maxGuests 20: when current is 20, the slot becomes 0 and current
            // becomes 1, so the oldest entry is overwritten and the ring wraps.
            position = readPrefs.getInt("current", 0);
            count = guests.size();
            int currentGuestSlot = 0;
            if (position < this.maxGuests) {
                if (count < this.maxGuests) {
                    // size grows by one per new guest only until it reaches maxGuests, then stays
                    // there while slots are reused.
                    ++count;
                }
                currentGuestSlot = position;
            }

            writePrefs.putString("userId" + currentGuestSlot, guest);
            writePrefs.putBoolean("guestNotify" + currentGuestSlot, true);
            writePrefs.putInt("current", currentGuestSlot + 1);
            writePrefs.putInt("size", count);
            // apply updates the in-memory preferences at once, so a following registerGuest in the
            // same process sees this guest.
            writePrefs.apply();
            return currentGuestSlot;
        }
    }

    /**
     * Turns off the notify flag of the guest
     * @param guest Unique user id
     */
    public final void dismissNotify(String guest) {
        SharedPreferences.Editor editor = this.getPreferences().edit();
        // registerGuest has already applied its own edit for a new guest, and this second edit
        // then sets that slot's flag to false.
        editor.putBoolean("guestNotify" + this.registerGuest(guest), false);
        editor.apply();
    }

    /**
     * @param guest Unique user id
     * @return State of the notify flag
     */
    public final boolean shouldNotify(String guest) {
        // New guests were just written with flag true, so this is false only after dismissNotify.
        return this.getPreferences().getBoolean("guestNotify" + this.registerGuest(guest), true);
    }

    @Override
    protected final void onCreate() {}

    @Override
    protected final void onUpgrade() {}
}
