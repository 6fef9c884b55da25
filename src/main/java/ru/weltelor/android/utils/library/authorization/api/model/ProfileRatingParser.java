/*
 * Reads the profile rating from the answer's top level.
 */
package ru.weltelor.android.utils.library.authorization.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * Парсер рейтинга профиля
 */
public final class ProfileRatingParser extends ApiResult {

    public long rating;


    @Override
    public final void parseJson(JSONObject response) throws JSONException {
        super.parseJson(response);
        // Read whatever the status is, and 0 when the key is missing.
        rating = response.optLong("rating");
    }

}
