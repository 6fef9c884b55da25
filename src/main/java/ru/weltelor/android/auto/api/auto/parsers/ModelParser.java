/*
 * A generic response wrapper that fills a JsonParsable payload. The constructor creates the
 * payload through its public no-argument constructor. On errorCode 0, parse feeds it either the
 * whole response or the object under the given key.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.response.BaseResponse;
import ru.weltelor.android.utils.library.json.JsonParsable;

public final class ModelParser<T extends JsonParsable> extends BaseResponse {
    private String key = "";
    public T payload;

    public ModelParser(String str, Class<T> cls) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        this.key = str;
        // Reflection exceptions reach the caller if cls lacks a public no-argument constructor or
        // that constructor fails.
        this.payload = (T) cls.getConstructor(new Class[0]).newInstance(new Object[0]);
    }

    @Override
    public final void parse(JSONObject jSONObject) throws JSONException {
        super.parse(jSONObject);
        if (this.errorCode == 0) {
            // An empty or null key means the payload reads the response root.
            if (TextUtils.isEmpty(this.key)) {
                this.payload.fromJson(jSONObject);
            } else {
                this.payload.fromJson(jSONObject.optJSONObject(this.key));
            }
        }
    }
}
