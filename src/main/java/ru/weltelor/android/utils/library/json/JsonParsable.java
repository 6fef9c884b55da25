/*
 * JsonSerializable extends it and routes fromJson through its other reading methods.
 */
package ru.weltelor.android.utils.library.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that fills its fields from a JSON object.
 */
public interface JsonParsable {
    void fromJson(JSONObject json) throws JSONException;
}
