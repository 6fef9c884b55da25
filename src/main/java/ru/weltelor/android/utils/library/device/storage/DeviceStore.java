/*
 * Device-level preferences kept under the preferences name device_store, apart from any user's
 * values.
 */
package ru.weltelor.android.utils.library.device.storage;

import android.content.Context;

import ru.weltelor.android.utils.library.prefs.BasePreferences;

/**
 * Preferences kept for the device rather than for a user.
 */
public final class DeviceStore extends BasePreferences {
    public DeviceStore(Context context) {
        super(context, "device_store", 1);
    }
}
