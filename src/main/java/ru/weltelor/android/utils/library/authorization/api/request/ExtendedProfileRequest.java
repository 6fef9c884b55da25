/*
 * Builds the extended profile call. The URL comes from AuthApi.getApiUrl when the request is
 * built, so later setApiUrl calls do not change it. The constructor adds the fixed action and
 * profile parameters plus the token, and parseResponse wraps the body in a
 * ResponseExtendedProfile.
 */
package ru.weltelor.android.utils.library.authorization.api.request;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.request.ApiRequest;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;
import ru.weltelor.android.utils.library.authorization.api.AuthApi;
import ru.weltelor.android.utils.library.authorization.api.response.ResponseExtendedProfile;

/**
 * Запрос расширенного профиля
 */
public final class ExtendedProfileRequest extends ApiRequest {

    public ExtendedProfileRequest(String token, Object apiTag) {
        url = AuthApi.getApiUrl();
        addParam("action", "Profile");
        addParam("profile", "general");
        addParam("token", token);

        tag = apiTag;
    }


    @Override
    protected final ResponseMetadata parseResponse(ResponseBody response) throws IOException, JSONException {
        return new ResponseExtendedProfile(response);
    }

}
