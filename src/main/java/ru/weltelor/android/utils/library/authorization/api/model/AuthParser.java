/*
 * Reads the e-mail authorization answer into one AuthData after the shared envelope is parsed.
 */
package ru.weltelor.android.utils.library.authorization.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.parser.ApiResult;
import ru.weltelor.android.utils.library.authorization.session.AuthData;

/**
 * Парсер ответа авторизации по e-mail
 */
public final class AuthParser extends ApiResult {

    /**
     * Created with the parser, so it is never null. On a non-zero status, token and userId keep
     * their empty defaults.
     */
    public AuthData data = new AuthData();


    @Override
    public final void parseJson(JSONObject response) throws JSONException {
        super.parseJson(response);
        // The status comes from the envelope; token and user id are read only on success.
        data.status = status;
        if (status == 0L) {
            data.token = response.optString("token");
            data.userId = response.optString("userId");
        }
    }

}
