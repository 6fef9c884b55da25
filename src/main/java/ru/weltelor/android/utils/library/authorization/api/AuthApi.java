package ru.weltelor.android.utils.library.authorization.api;

import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.BaseApi;
import ru.weltelor.android.utils.library.authorization.api.request.AuthRequest;
import ru.weltelor.android.utils.library.authorization.api.request.ExtendedProfileRequest;
import ru.weltelor.android.utils.library.authorization.api.response.ResponseAuth;
import ru.weltelor.android.utils.library.authorization.api.response.ResponseExtendedProfile;
import ru.weltelor.android.utils.library.authorization.session.AuthData;
import ru.weltelor.android.utils.library.authorization.session.Profile;

/**
 * Экземпляры класса позволяют обращаться к API авторизации и аутентификации
 */
public final class AuthApi extends BaseApi {

    /**
     * Both URLs are static, so a setter changes them for every AuthApi instance. Requests read
     * them when constructed, so a request built earlier keeps the old URL.
     */
    private static String loginUrl = "https://auth.example/service/api/auth/public/1/login/";
    private static String apiUrl = "https://service.example/service/api/passport/v1/";

    public static String getLoginUrl() {
        return loginUrl;
    }

    public static void setLoginUrl(String loginUrl) {
        AuthApi.loginUrl = loginUrl;
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    public static void setApiUrl(String apiUrl) {
        AuthApi.apiUrl = apiUrl;
    }

    public AuthApi(ApiExecutor apiExecutor) {
        super(apiExecutor);
    }

    /**
     * Авторизация по e-mail и паролю.
     *
     * @param email    адрес электронной почты
     * @param password пароль
     * @param remember значение параметра «remember»
     * @return данные авторизации
     * @throws Exception любая ошибка
     */
    public final AuthData login(String email, String password, int remember)
            throws Exception {
        // "Signin_Auth" is passed as the request tag. remember goes out as its decimal text, e.g.
        // 1 becomes "1".
        AuthRequest request = new AuthRequest(email, password, remember, "Signin_Auth");
        // Returns only the data part of the parsed response.
        return executor.execute(request, ResponseAuth.class).data;
    }

    /**
     * Расширенная информация профиля
     *
     * @param token авторизационный ключ
     * @return данные профиля
     * @throws Exception любая ошибка
     */
    public final Profile getProfile(String token) throws Exception {
        // "Passport_Profile" is the request tag, and the token is sent unchanged as the "token"
        // parameter.
        ExtendedProfileRequest request = new ExtendedProfileRequest(token, "Passport_Profile");
        return executor.execute(request, ResponseExtendedProfile.class).profile;
    }

}
