package ru.weltelor.android.auto.ui.presenter;

import ru.weltelor.android.auto.App;

public final class AuthPresenter$3 implements rx.functions.Action0 {

    private final AuthPresenter presenter;

    public AuthPresenter$3(AuthPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Cancels the sign-in and profile requests by their tags.
     */
    @Override
    public void call() {
        App.getAuthManager().api.cancelRequests((Object) "Signin_Auth");
        App.getAuthManager().api.cancelRequests((Object) "Passport_Profile");
    }
}
