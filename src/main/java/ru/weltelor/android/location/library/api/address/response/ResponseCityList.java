/*
 * Wraps a city list reply. The StatusResponse constructor gets the body first, then parseFields
 * fills a CityListModel, and its list of LocationInfo entries is kept in the private cities field.
 */
package ru.weltelor.android.location.library.api.address.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.address.parse.CityListModel;
import ru.weltelor.android.location.library.model.LocationInfo;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseCityList extends StatusResponse {

    private List<LocationInfo> cities;

    public ResponseCityList(final ResponseBody response) throws IOException, JSONException {
        super(response);
        CityListModel model = new CityListModel();
        parseFields(model);
        // The field is assigned the model's own list reference, so the list is not copied.
        cities = model.cities;
    }
}
