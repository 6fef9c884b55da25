/*
 * Builds the login call. The constructor reads the URL from AuthApi.getLoginUrl when the request
 * is built and adds the email, password and remember parameters, and parseResponse turns the
 * response body into a ResponseAuth.
 */
package ru.weltelor.android.utils.library.authorization.api.request;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.request.ApiRequest;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;
import ru.weltelor.android.utils.library.authorization.api.AuthApi;
import ru.weltelor.android.utils.library.authorization.api.response.ResponseAuth;

/**
 * Вызов авторизации по e-mail
 */
public final class AuthRequest extends ApiRequest {

    public AuthRequest(String login, String password, int remember, Object apiTag) {
        url = AuthApi.getLoginUrl();
        addParam("email", login);
        addParam("password", password);
        // remember is sent as decimal text, e.g. 1 becomes "1".
        addParam("remember", String.valueOf(remember));

        tag = apiTag;
    }


    @Override
    protected final ResponseMetadata parseResponse(ResponseBody response) throws IOException, JSONException {
        return new ResponseAuth(response);
    }

}
