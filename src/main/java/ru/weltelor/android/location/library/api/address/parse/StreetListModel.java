/*
 * Parses an answer into a limit and an ordered map of string parameters.
 */
package ru.weltelor.android.location.library.api.address.parse;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * Reads the "params" object as name-value pairs and the "limit" number.
 */
public final class StreetListModel extends ApiResult {

    public LinkedHashMap<String, String> params = new LinkedHashMap<>();
    public int limit;

    @Override
    public final void parse(final JSONObject data) throws JSONException {
        super.parse(data);
        // With a nonzero errorCode both fields keep their defaults: limit 0 and an empty map.
        if (errorCode == 0) {
            // optInt gives 0 when the key is missing or is not a number.
            limit = data.optInt("limit");
            JSONObject object = data.optJSONObject("params");
            if (object != null) {
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    // Each value is stored as text, in the order that keys() returns.
                    params.put(name, object.optString(name));
                }
            }
        }
    }
}
