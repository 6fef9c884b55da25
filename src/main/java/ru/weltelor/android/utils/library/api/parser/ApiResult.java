/*
 * Every parser shares one envelope reader, and subclasses add their payload on top of it. parse
 * goes to parseJson, so an override of parseJson receives every object from JsonResponse.
 * Subclasses must let super.parseJson run before the helpers, because objects checks errorCode.
 */
package ru.weltelor.android.utils.library.api.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the envelope that every JSON answer carries at top level, beside its payload keys:
 * "error" (error code, 0 on success), "message" (error message), "version" (the API version,
 * kept as info) and "status" (the auth flavour of the code, 0 when ok). Parsers extend it, call
 * super.parse first and then read their own keys from the same object.
 */
public class ApiResult implements JsonConsumer {
    public long errorCode;
    public String info;
    public String errorMessage;
    public long status;

    @Override
    public void parse(JSONObject json) throws JSONException {
        parseJson(json);
    }

    /**
     * Missing keys leave the code at 0 and the texts empty.
     */
    public void parseJson(JSONObject json) throws JSONException {
        // optLong gives 0 for a missing or non-numeric key, and optString gives an empty string,
        // so no field is left null.
        errorCode = json.optLong("error");
        errorMessage = json.optString("message");
        info = json.optString("version");
        status = json.optLong("status");
    }

    /**
     * The objects of the array under key, in order. Entries that are not JSON objects are skipped;
     * an error answer or a missing array gives none.
     */
    protected final List<JSONObject> objects(JSONObject json, String key) {
        List<JSONObject> objects = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        // With a non-zero errorCode the loop never runs. For example, error 5 with a ten-entry
        // array returns an empty list.
        for (int i = 0; errorCode == 0 && array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                objects.add(object);
            }
        }
        return objects;
    }

    /**
     * Adds the entries of the array under key to list as text; a missing array adds none.
     */
    protected static void addStrings(JSONObject json, String key, List<String> list) {
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each entry is read with optString, so numbers are added as their text.
            list.add(array.optString(i));
        }
    }
}
