/*
 * Builds the request for address details. The constructor sets the location address endpoint, the
 * type=details parameter, the caller's code and the id as mID. parseResponse then turns the
 * returned body into a ResponseAddressDetails.
 */
package ru.weltelor.android.location.library.api.address.details;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.address.response.ResponseAddressDetails;
import ru.weltelor.android.utils.library.api.request.ApiRequest;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;

public final class AddressDetailsRequest extends ApiRequest {

    public AddressDetailsRequest(final String code, final String id) {
        url = "https://api.example/service/api/location/address";
        addParam("type", "details");
        addParam("code", code);
        mID = id;
    }

    @Override
    protected final ResponseMetadata parseResponse(final ResponseBody response) throws IOException, JSONException {
        // The ResponseAddressDetails constructor does the parsing itself, so its IOException or
        // JSONException passes straight out of here.
        return new ResponseAddressDetails(response);
    }
}
