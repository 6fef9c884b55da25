/*
 * Implemented by screens that accept an Address chosen on another screen.
 */
package ru.weltelor.android.auto.ui.callbacks;

import ru.weltelor.android.auto.app.location.Address;

/**
 * Content screens with a form that takes the address picked in AddressActivity.
 */
public interface AddressCallback {
    void onAddressSelected(Address address);
}
