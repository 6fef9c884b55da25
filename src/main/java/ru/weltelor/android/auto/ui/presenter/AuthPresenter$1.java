package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

/**
 * Builds AuthPresenter through the package-private constructor. The byte argument is ignored.
 */
public final class AuthPresenter$1 implements PresenterFactory {

    @NonNull
    @Override
    public Presenter create() {
        return new AuthPresenter((byte) 0);
    }
}
