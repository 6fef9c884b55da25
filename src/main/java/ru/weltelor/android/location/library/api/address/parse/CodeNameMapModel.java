/*
 * Parses a code-to-name answer into an ordered map.
 */
package ru.weltelor.android.location.library.api.address.parse;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * Reads the "map" object, whose keys are codes and whose values are names.
 */
public final class CodeNameMapModel extends ApiResult {

    public LinkedHashMap<String, String> codeNames = new LinkedHashMap<>();

    @Override
    public final void parse(final JSONObject data) throws JSONException {
        super.parse(data);
        JSONObject map = data.optJSONObject("map");
        // The map is read only with a zero errorCode; otherwise codeNames stays empty.
        if (errorCode == 0 && map != null) {
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                String code = keys.next();
                // Values are taken as text, and LinkedHashMap keeps the order that keys()
                // returned; a repeated parse overwrites codes already present.
                codeNames.put(code, map.optString(code));
            }
        }
    }
}
