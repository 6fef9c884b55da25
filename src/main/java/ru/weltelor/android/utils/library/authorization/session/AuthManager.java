/*
 * Runs the sign-in flow and reads the signed-in user's data back. signIn logs in through AuthApi,
 * saves the auth data with the email used, fetches the profile with the returned token and saves
 * it too, all as one lazy Single. The getters read from the shared AuthStore, and error codes map
 * to string resources through a fixed table.
 */
package ru.weltelor.android.utils.library.authorization.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.weltelor.android.utils.library.R;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.authorization.api.AuthApi;
import ru.weltelor.android.utils.library.authorization.api.AuthApiException;

import rx.Single;

public final class AuthManager {

    public AuthStore store;
    public AuthApi api;

    @SuppressLint("UseSparseArrays")
    private static final Map<Long, Integer> errorMessages = new HashMap<Long, Integer>() {
        {
            put(1L, R.string.auth_error_unknown);
            put(2L, R.string.auth_error_invalid_email_or_password);
            put(3L, R.string.auth_error_invalid_email_or_password);
            put(4L, R.string.auth_error_invalid_email_or_password);
            put(5L, R.string.auth_error_is_not_activated);
            put(6L, R.string.auth_error_is_banned);
        }
    };

    /** Для запоминания емейла, когда в результате API мы его не получаем*/
    String lastEmail;

    public AuthManager(Context context) {
        api = new AuthApi(new ApiExecutor(new AuthErrorChecker()));
        // The first AuthManager creates the shared store with its context; later managers reuse
        // that store and their own context is not used for it.
        if (AuthStore.instance == null) {
            AuthStore.instance = new AuthStore(context, "authorization");
        }
        store = AuthStore.instance;
    }

    /**
     * Авторизоваться. Инфо из авторизации и профиль сохраняется в store.
     */
    public final Single<Profile> signIn(final String email, final String password) {
        // Nothing runs until the Single is subscribed; an error in any step skips the later steps,
        // so a failed login saves nothing and a failed profile fetch leaves the auth data saved
        // without a profile.
        return Single.fromCallable(new Callable<AuthData>() {
            @Override
            public final AuthData call() throws Exception {
                lastEmail = email;
                AuthData result = api.login(email, password, 1);

                // A non-zero login status fails the Single, e.g. status 2 becomes
                // AuthApiException(2), and getErrorResId(2) gives the invalid email or password
                // message.
                if (result.status != 0) {
                    throw new AuthApiException(result.status);
                }

                return result;
            }
        }).doOnSuccess(new rx.functions.Action1<Object>() {
            @Override
            public final void call(Object o) {
                AuthData result = (AuthData) o;
                // saveAuth wipes the whole store first, including any old profile, and throws if
                // the email is empty.
                store.saveAuth(result, lastEmail);
            }
        }).map(new rx.functions.Func1<Object, Object>() {
            @Override
            public final Object call(Object o) {
                return ((AuthData) o).token;
            }
        }).flatMap(new rx.functions.Func1<Object, Single<Profile>>() {
            @Override
            public final Single<Profile> call(Object o) {
                // The login token is what ProfileCallable forwards to api.getProfile.
                String token = (String) o;
                return Single.fromCallable(new ProfileCallable(AuthManager.this, token));
            }
        }).doOnSuccess(new rx.functions.Action1<Object>() {
            @Override
            public final void call(Object o) {
                Profile result = (Profile) o;
                // Saving the profile after the auth data is what lets AuthStore report a login to
                // its listeners.
                store.saveProfile(result);
            }
        });
    }

    /** Возвращает аватар из сохраненного профиля */
    public final Image getAvatar() {
        return store.getProfile().avatar;
    }

    /** Проверяет наличие ссылки на avatar */
    public static boolean hasPhotoUrl(Image avatar) {
        return avatar != null && !TextUtils.isEmpty(avatar.url);
    }

    /**
     * Возвращает полное имя в формате 'Имя Отчество Фамилия'.<br/>
     * При отсутствии данных возвращает пустую строку.
     */
    public final String getFullName() {
        Profile profile = store.getProfile();
        StringBuilder builder = new StringBuilder();
        // builder.length() is read after the previous part is appended, so a space goes in only
        // between two non-empty parts: First, empty, Last gives "First Last", and empty, Middle,
        // Last gives "Middle Last".
        builder.append(profile.firstName)
                .append(builder.length() == 0 || profile.midName.length() == 0 ? "" : " ")
                .append(profile.midName)
                .append(builder.length() == 0 || profile.lastName.length() == 0 ? "" : " ")
                .append(profile.lastName);

        return builder.toString();
    }

    /** Возвращает ресурс с сообщением для показа пользователю на основе кода ошибки */
    @StringRes
    public static int getErrorResId(long errorCode) {
        Integer messageResId = errorMessages.get(errorCode);
        return messageResId == null ? R.string.auth_error_unknown : messageResId;
    }
}
