/*
 * Gives three reading entry points that share one implementation. The default methods call each
 * other in a ring, fromJson to readFromJson to readJson and back to fromJson. So an implementation
 * must override at least one of them; if it overrides none, the ring never ends and overflows the
 * stack.
 */
package ru.weltelor.android.utils.library.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object stored as JSON. It reads itself back under one of three names: each implementation
 * overrides one of fromJson, readFromJson and readJson, and the other two hand on to it, so a
 * caller may use any of them.
 */
public interface JsonSerializable extends JsonParsable {
    @Override
    default void fromJson(JSONObject json) throws JSONException {
        readFromJson(json);
    }

    default void readFromJson(JSONObject json) throws JSONException {
        readJson(json);
    }

    default void readJson(JSONObject json) throws JSONException {
        fromJson(json);
    }
}
