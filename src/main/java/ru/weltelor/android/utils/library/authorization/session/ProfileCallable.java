/*
 * Fetches a profile through the manager's AuthApi, passing its second constructor argument to
 * getProfile; AuthManager.signIn supplies the login token as that argument.
 */
package ru.weltelor.android.utils.library.authorization.session;

import java.util.concurrent.Callable;

/**
 * Запрашивает профиль пользователя. Использовать в паре с Single.fromCallable(Callable)
 */
public final class ProfileCallable implements Callable<Profile> {
    final AuthManager manager;
    final String email;

    public ProfileCallable(AuthManager manager, String email) {
        this.manager = manager;
        this.email = email;
    }

    @Override
    public final Profile call() throws Exception {
        return manager.api.getProfile(email);
    }
}
