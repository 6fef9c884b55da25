/*
 * Wraps a street list reply. After the StatusResponse constructor gets the body, parseFields fills
 * a StreetListModel, and its params and limit are moved into a new AddressOptions held in the
 * private streets field.
 */
package ru.weltelor.android.location.library.api.address.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.address.AddressOptions;
import ru.weltelor.android.location.library.api.address.parse.StreetListModel;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseStreetList extends StatusResponse {

    private AddressOptions streets;

    public ResponseStreetList(final ResponseBody response) throws IOException, JSONException {
        super(response);
        // streets is created before parsing so the parsed params and limit have an object to go
        // into.
        streets = new AddressOptions();
        StreetListModel model = new StreetListModel();
        parseFields(model);
        streets.setParams(model.params);
        streets.setLimit(model.limit);
    }
}
