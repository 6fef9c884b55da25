/*
 * Declares action bar operations that a host offers: checking and clearing search, hiding the
 * keyboard, showing a title and starting an action mode.
 */
package ru.weltelor.android.auto.ui.callbacks;

import android.support.v7.view.ActionMode;

/**
 * Дополнительные возможности для управления Actionbar-ом.
 */
public interface ActionBarController {
    boolean isSearching();

    void clearSearch();

    void hideKeyboard();

    void showTitle(String title);

    void startActionMode(ActionMode.Callback callback);
}
