/*
 * Parses a profile rating response. After the base constructor takes the body, a
 * ProfileRatingParser is handed to parseFields, and its rating is copied into the private long
 * field once parsing returns.
 */
package ru.weltelor.android.utils.library.authorization.api.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.response.StatusResponse;
import ru.weltelor.android.utils.library.authorization.api.model.ProfileRatingParser;

/**
 * Ответ c рейтингом профиля
 */
public class ResponseProfileRating extends StatusResponse {

    private long rating;


    public ResponseProfileRating(ResponseBody response) throws IOException, JSONException {
        super(response);

        ProfileRatingParser parser = new ProfileRatingParser();
        super.parseFields(parser);
        rating = parser.rating;
    }

}
