package ru.weltelor.android.utils.library.api.parser;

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
        errorCode = json.optLong("error");
        errorMessage = json.optString("message");
        info = json.optString("version");
        status = json.optLong("status");
    }
}
