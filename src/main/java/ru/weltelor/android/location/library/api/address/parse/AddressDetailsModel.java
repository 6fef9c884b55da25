/*
 * Parses an address answer into one AddressDetails object with code, name, parent and address.
 */
package ru.weltelor.android.location.library.api.address.parse;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.location.library.model.AddressDetails;
import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * Reads the "details" object of the answer. details stays null when the answer has none.
 */
public final class AddressDetailsModel extends ApiResult {

    public AddressDetails details;

    @Override
    public final void parse(final JSONObject data) throws JSONException {
        super.parse(data);
        JSONObject object = data.optJSONObject("details");
        // On a nonzero errorCode, details stays null even when the object is present; a missing
        // key gives an empty string through optString.
        if (errorCode == 0 && object != null) {
            details = new AddressDetails();
            details.setCode(object.optString("code"));
            details.setName(object.optString("name"));
            details.setParent(object.optString("parent"));
            details.setAddress(object.optString("address"));
        }
    }
}
