/*
 * ApiResult implements it, and its parse hands the object on to parseJson.
 */
package ru.weltelor.android.utils.library.api.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the top-level object of a JSON answer once JsonResponse has parsed it.
 */
public interface JsonConsumer {
    void parse(JSONObject json) throws JSONException;
}
