/*
 * Parses a list answer into LocationInfo cities with name, description, address and tags.
 */
package ru.weltelor.android.location.library.api.address.parse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.location.library.model.LocationInfo;
import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * Reads the cities of the "list" array. Entries that are not JSON objects are skipped.
 */
public final class CityListModel extends ApiResult {

    public ArrayList<LocationInfo> cities = new ArrayList<>();

    @Override
    public final void parse(final JSONObject data) throws JSONException {
        super.parse(data);
        // No errorCode check comes first, so cities are read whenever the array is present, and
        // each parse call appends to the same list.
        for (JSONObject temp : objects(data, "list")) {
            LocationInfo city = new LocationInfo();
            city.setName(temp.optString("name"));
            city.setDescription(temp.optString("description"));
            city.setAddress(temp.optString("address"));
            // Tags go straight into the city's own list returned by getTags.
            addStrings(temp, "tags", city.getTags());
            cities.add(city);
        }
    }
}
