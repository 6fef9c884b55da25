/*
 * Reads one caller-chosen key from a successful API reply into value, leaving value null when
 * errorCode is nonzero or the key is absent; a JSON null under the key is stored as
 * JSONObject.NULL rather than null.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * {@link ApiResult} with tuple of {@link String} & {@link Object}.
 */
public final class KeyedValueResponse extends ApiResult {

    private String key;
    public Object  value = null;

    public KeyedValueResponse(final String key) {
        this.key = key;
    }

    @Override
    public final void parse(JSONObject data) throws JSONException {
        super.parse(data);
        if (errorCode != 0) {
            return;
        }

        if (data.has(key)) {
            value = data.opt(key);
        }
    }

}
