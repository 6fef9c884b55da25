package ru.weltelor.android.location.library.api.address.parse;

import java.util.ArrayList;

import org.json.JSONArray;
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
        JSONArray list = data.optJSONArray("list");
        if (errorCode == 0 && list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject temp = list.optJSONObject(i);
                if (temp == null) {
                    continue;
                }
                LocationInfo city = new LocationInfo();
                city.setName(temp.optString("name"));
                city.setDescription(temp.optString("description"));
                city.setAddress(temp.optString("address"));
                JSONArray tags = temp.optJSONArray("tags");
                if (tags != null) {
                    for (int n = 0; n < tags.length(); n++) {
                        city.getTags().add(tags.optString(n));
                    }
                }
                cities.add(city);
            }
        }
    }
}
