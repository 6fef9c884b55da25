/*
 * Parses a basic profile response. The base constructor takes the body, a ProfileParser is passed
 * to parseFields, and its profile is then copied into the private profile field. The copy happens
 * after parseFields returns, so it holds whatever parsing stored.
 */
package ru.weltelor.android.utils.library.authorization.api.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.response.StatusResponse;
import ru.weltelor.android.utils.library.authorization.api.model.ProfileParser;
import ru.weltelor.android.utils.library.authorization.session.BasicProfile;

/**
 * Ответ c общим профилем
 */
public class ResponseProfile extends StatusResponse {

    private BasicProfile profile;


    public ResponseProfile(ResponseBody response) throws IOException, JSONException {
        super(response);

        ProfileParser parser = new ProfileParser();
        super.parseFields(parser);
        profile = parser.profile;
    }

}
