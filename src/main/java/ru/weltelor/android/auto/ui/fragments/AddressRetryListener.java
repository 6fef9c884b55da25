/*
 * Retry-button listener for AddressListFragment's failure messages; each click simply reruns
 * updateList on the fragment it holds.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.view.View;

/**
 * Слушатель нажатий на кнопу 'Обновить' из AddressList
 */
final class AddressRetryListener implements View.OnClickListener {
    final AddressListFragment this$0;

    AddressRetryListener(AddressListFragment addressListFragment) {
        this$0 = addressListFragment;
    }

    @Override
    public final void onClick(final View v) {
        this$0.updateList();
    }
}
