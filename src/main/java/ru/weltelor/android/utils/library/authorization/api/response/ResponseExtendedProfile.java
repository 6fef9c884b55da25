/*
 * Parses an extended profile response. The base constructor takes the body, an
 * ExtendedProfileParser is passed to parseFields, and the parser's Profile is then exposed in the
 * public profile field. Any IOException or JSONException from reading or parsing leaves the
 * constructor.
 */
package ru.weltelor.android.utils.library.authorization.api.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.response.StatusResponse;
import ru.weltelor.android.utils.library.authorization.api.model.ExtendedProfileParser;
import ru.weltelor.android.utils.library.authorization.session.Profile;

/**
 * Ответ с расширенным профилем
 */
public class ResponseExtendedProfile extends StatusResponse {

    public Profile profile;


    public ResponseExtendedProfile(ResponseBody response) throws IOException, JSONException {
        super(response);

        ExtendedProfileParser parser = new ExtendedProfileParser();
        super.parseFields(parser);
        profile = parser.profile;
    }

}
