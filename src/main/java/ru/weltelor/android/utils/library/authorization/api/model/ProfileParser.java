/*
 * Fills one BasicProfile from the nested "profile" object of a successful answer.
 */
package ru.weltelor.android.utils.library.authorization.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.parser.ApiResult;
import ru.weltelor.android.utils.library.authorization.session.BasicProfile;

/**
 * Парсер общего профиля
 */
public final class ProfileParser extends ApiResult {

    /**
     * Always present. It keeps its empty strings and zeros unless the answer passes the check
     * below.
     */
    public BasicProfile profile = new BasicProfile();


    @Override
    public final void parseJson(JSONObject response) throws JSONException {
        super.parseJson(response);
        JSONObject _profile = response.optJSONObject("profile");
        // A non-zero status or a missing "profile" object leaves every field at its default. The
        // keys inside are capitalized, for example "FirstName".
        if (status == 0L && _profile != null) {
            profile.userId = _profile.optLong("UserId");
            profile.firstName = _profile.optString("FirstName");
            profile.midName = _profile.optString("MidName");
            profile.lastName = _profile.optString("LastName");
            profile.birthday = _profile.optString("Birthday");
            profile.gender = _profile.optLong("Gender");
        }
    }

}
