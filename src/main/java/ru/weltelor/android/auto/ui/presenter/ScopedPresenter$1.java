package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

/**
 * Builds ScopedPresenter through the package-private constructor. The byte argument is ignored.
 */
public final class ScopedPresenter$1 implements PresenterFactory {

    @NonNull
    @Override
    public Presenter create() {
        return new ScopedPresenter((byte) 0);
    }
}
