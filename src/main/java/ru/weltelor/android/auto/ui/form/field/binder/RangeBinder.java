/*
 * Stores a range as a string map with min and max, written as a JSON object with those two
 * members. format and parse wrap toJson and fromJson. A valid map is non-null and holds exactly
 * the keys min and max, and either value may be null.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RangeBinder extends BaseValueBinder<Map<String, String>> {

	@Override
	public String format(Map<String, String> value) {
		return toJson(value);
	}

	@Override
	public Map<String, String> parse(String value) {
		return fromJson(value);
	}
	
	@Override
	public boolean isValid(Map<String, String> value) {
		return isValidRange(value);
	}

	public static String toJson(Map<String, String> range) {
		if (range == null) {
			return null;
		}
		JSONObject jsonRoot = new JSONObject();
		try {
			jsonRoot.put("min", range.get("min"));
			jsonRoot.put("max", range.get("max"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// put drops null bounds, so {min=10, max=null} gives {"min":"10"}, and a range with both
		// bounds null gives null.
		if (jsonRoot.length() != 0) {
			return jsonRoot.toString();
		}
		return null;
	}

	private static Map<String, String> fromJson(String json) {
		Map<String, String> res = new HashMap<String, String>();
		// Both keys start as null, so the result always has exactly min and max, even for empty or
		// unparsable text.
		res.put("min", null);
		res.put("max", null);
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonRoot = new JSONObject(json);
				if (jsonRoot.has("min")) {
					res.put("min", jsonRoot.getString("min"));
				}
				if (jsonRoot.has("max")) {
					res.put("max", jsonRoot.getString("max"));
				}
			} catch (Exception e) {
				new StringBuilder("Can not parse \"").append(json).append("\"");
			}
		}
		return res;
	}

	@Override
	public boolean isValidString(String value) {
		return isValidRange(fromJson(value));
	}
	
	private boolean isValidRange(Map<String, String> value) {
		return super.isValid(value) && value.containsKey("min") && value.containsKey("max") && value.size() == 2;
	}
}
