/*
 * Dialog listener that deletes the advertisement. onClick ignores the button and calls
 * deleteAdvertisement on the fragment given to the constructor, whichever dialog button it is
 * attached to.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.DialogInterface;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final AdvertisementFragment advertisementFragment;

    ConfirmDialogClickListener(AdvertisementFragment advertisementFragment) {
        this.advertisementFragment = advertisementFragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        advertisementFragment.deleteAdvertisement();
    }
}
