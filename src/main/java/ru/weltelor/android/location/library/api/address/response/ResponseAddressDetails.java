/*
 * Wraps an address details reply. The StatusResponse constructor gets the body first, then
 * parseFields fills an AddressDetailsModel, and its details object is exposed through the public
 * details field.
 */
package ru.weltelor.android.location.library.api.address.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.address.parse.AddressDetailsModel;
import ru.weltelor.android.location.library.model.AddressDetails;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseAddressDetails extends StatusResponse {

    public AddressDetails details;

    public ResponseAddressDetails(final ResponseBody response) throws IOException, JSONException {
        super(response);
        AddressDetailsModel model = new AddressDetailsModel();
        // The model has no data until parseFields fills it, so details can only be read from it
        // after this call.
        parseFields(model);
        details = model.details;
    }
}
