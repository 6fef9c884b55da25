package ru.weltelor.android.auto.ui.presenter;

import ru.weltelor.android.auto.App;

public final class AuthPresenter$3 implements rx.b.a_2 {

    private final AuthPresenter presenter;

    public AuthPresenter$3(AuthPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Removes both cached login entries by key.
     */
    @Override
    public void a() {
        App.getAuthManager().cache.remove((Object) "Loginka_Auth");
        App.getAuthManager().cache.remove((Object) "Passport_Profile");
    }
}
