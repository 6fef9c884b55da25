/*
 * Parses a login response. After the base constructor has taken the body, an AuthParser is passed
 * to parseFields, and its data becomes the public data field, which is read only once parseFields
 * returns.
 */
package ru.weltelor.android.utils.library.authorization.api.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.response.StatusResponse;
import ru.weltelor.android.utils.library.authorization.api.model.AuthParser;
import ru.weltelor.android.utils.library.authorization.session.AuthData;

/**
 * Ответ авторизации по e-mail
 */
public class ResponseAuth extends StatusResponse {

    public AuthData data;


    public ResponseAuth(ResponseBody response) throws IOException, JSONException {
        super(response);

        AuthParser parser = new AuthParser();
        super.parseFields(parser);
        data = parser.data;
    }

}
