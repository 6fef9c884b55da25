/*
 * Stores an insertion-ordered string map as JSON with two parallel arrays: IDS holds the keys and
 * Values holds the values, both in map order. format and parse wrap toJson and fromJson. A valid
 * map is non-empty and has no empty key, and isValidString parses the text first and then applies
 * the same check.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

import android.text.TextUtils;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderedMapBinder extends BaseValueBinder<LinkedHashMap<String, String>> {
	@Override
	public String format(LinkedHashMap<String, String> value) {
		return toJson(value);
	}

	@Override
	public LinkedHashMap<String, String> parse(String value) {
		return fromJson(value);
	}
	
	@Override
	public boolean isValid(LinkedHashMap<String, String> value) {
		return isValidMap(value);
	}

	public static String toJson(LinkedHashMap<String, String> map) {
		if (map == null) {
			return null;
		}
		try {
			JSONObject jsonRoot = new JSONObject();
			// Example: {a=x, b=y} becomes {"IDS":["a","b"],"Values":["x","y"]}.
			JSONArray ids = new JSONArray(map.keySet());
			JSONArray values = new JSONArray(map.values());
			jsonRoot.put("IDS", ids);
			jsonRoot.put("Values", values);
			return jsonRoot.toString();
		} catch (JSONException e) {
		}
		return null;
	}

	public static LinkedHashMap<String, String> fromJson(String json) {
		LinkedHashMap<String, String> res = new LinkedHashMap<String, String>();
		// Empty or null text gives an empty map, and so does text that fails to parse.
		if (TextUtils.isEmpty(json)) {
			return res;
		}
		try {
			res = new LinkedHashMap<String, String>();
			JSONObject jsonRoot = new JSONObject(json);
			JSONArray ids = jsonRoot.optJSONArray("IDS");
			JSONArray values = jsonRoot.optJSONArray("Values");
			if (ids != null && values != null) {
				// The loop runs over the length of IDS. A missing Values entry reads as an empty
				// string, and a repeated ID overwrites the earlier value but keeps its first
				// position.
				for (int i = 0; i < ids.length(); i++) {
					String key = ids.optString(i);
					String value = values.optString(i);
					res.put(key, value);
				}
			}
		} catch (JSONException e) {
		}
		return res;
	}
	
	@Override
	public boolean isValidString(String value) {
		return super.isValidString(value) && isValidMap(fromJson(value));
	}
	
	private boolean isValidMap(LinkedHashMap<String, String> value) {
		if (!super.isValid(value) || value.size() == 0) {
			return false;
		}
		for (String key : value.keySet()) {
			if (TextUtils.isEmpty(key)) {
				return false;
			}
		}
		return true;
	}
}
