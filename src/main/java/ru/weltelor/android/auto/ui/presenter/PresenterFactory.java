/*
 * Single-method factory that builds a presenter of type T, declared non-null.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

public interface PresenterFactory<T extends Presenter> {
    @NonNull
    T create();
}
