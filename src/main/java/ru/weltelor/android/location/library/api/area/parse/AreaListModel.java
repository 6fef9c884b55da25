/*
 * Parses a list answer into Area objects with a code and a name.
 */
package ru.weltelor.android.location.library.api.area.parse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.location.library.model.Area;
import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * Reads the areas of the "list" array. Entries that are not JSON objects are skipped.
 */
public final class AreaListModel extends ApiResult {

    public ArrayList<Area> areas = new ArrayList<>();

    @Override
    public final void parse(final JSONObject data) throws JSONException {
        super.parse(data);
        // No errorCode check here, so areas are filled whenever the array is present.
        for (JSONObject temp : objects(data, "list")) {
            Area area = new Area();
            // The JSON key is id, stored as the area's code.
            area.setCode(temp.optString("id"));
            area.setName(temp.optString("name"));
            areas.add(area);
        }
    }
}
