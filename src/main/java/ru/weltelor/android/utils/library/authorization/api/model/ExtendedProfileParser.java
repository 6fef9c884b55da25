/*
 * Fills a Profile from a JSON response. The base class parse runs first, and only when the status
 * field is then zero is the nested "profile" object copied field by field. Its three image objects
 * are turned into Image values by the shared parseImage helper.
 */
package ru.weltelor.android.utils.library.authorization.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.parser.ApiResult;
import ru.weltelor.android.utils.library.authorization.session.Image;
import ru.weltelor.android.utils.library.authorization.session.Profile;

/**
 * Парсер расширенного профиля
 */
public final class ExtendedProfileParser extends ApiResult {
    /**
     * Created up front, so callers get a non-null Profile with default fields even when the status
     * is non-zero.
     */
    public Profile profile = new Profile();


    @Override
    public final void parse(JSONObject response) throws JSONException {
        super.parse(response);
        if (status == 0L) {
            // getJSONObject throws JSONException if "profile" is missing, so a zero status without
            // that object fails the whole parse.
            JSONObject _profile = response.getJSONObject("profile");
            // The has and isNull checks leave the Profile's own default in place when a name or
            // birthday key is absent or JSON null.
            if (_profile.has("FirstName") && !_profile.isNull("FirstName")) {
                profile.firstName = _profile.optString("FirstName");
            }
            if (_profile.has("LastName") && !_profile.isNull("LastName")) {
                profile.lastName = _profile.optString("LastName");
            }
            if (_profile.has("MidName") && !_profile.isNull("MidName")) {
                profile.midName = _profile.optString("MidName");
            }
            if (_profile.has("Birthday") && !_profile.isNull("Birthday")) {
                profile.birthday = _profile.optString("Birthday");
            }
            // optLong gives 0 when Gender is absent.
            profile.gender = _profile.optLong("Gender");
            profile.avatar = parseImage(_profile.optJSONObject("Avatar"));
            profile.smallAvatar = parseImage(_profile.optJSONObject("AvatarSmall"));
            profile.photo = parseImage(_profile.optJSONObject("Photo"));
        }
    }


    /**
     * A missing image object yields an Image with default fields instead of null; keys absent
     * inside it give 0 or an empty string.
     */
    private static Image parseImage(JSONObject data) {
        Image image = new Image();
        if (data != null) {
            image.width = data.optLong("w");
            image.height = data.optLong("h");
            image.size = data.optLong("size");
            image.mime = data.optString("mime");
            image.url = data.optString("url");
        }
        return image;
    }

}
