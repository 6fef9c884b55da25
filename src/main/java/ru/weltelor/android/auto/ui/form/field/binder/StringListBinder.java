/*
 * Stores a string list as a JSON array. format and parse wrap toJson and fromJson, and allKeysIn
 * checks a list against the keys of a map.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class StringListBinder extends BaseValueBinder<ArrayList<String>> {

	@Override
	public String format(ArrayList<String> value) {
		return toJson(value);
	}

	@Override
	public ArrayList<String> parse(String json) {
		return fromJson(json);
	}

	public static String toJson(ArrayList<String> value) {
		if (value == null) {
			return null;
		}
		JSONArray jsonArray = new JSONArray();
		for (String string : value) {
			jsonArray.put(string);
		}
		// An empty list formats to null, the same as a null list.
		if (jsonArray.length() == 0) {
			return null;
		}
		return jsonArray.toString();
	}

	public static ArrayList<String> fromJson(String json) {
		ArrayList<String> res = new ArrayList<String>();
		// Empty or null text gives an empty list.
		if (!TextUtils.isEmpty(json)) {
			try {
				// a partly parsed list is dropped on error
				ArrayList<String> parsed = new ArrayList<String>();
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; jsonArray.length() > i; i++) {
					parsed.add(jsonArray.getString(i));
				}
				res = parsed;
			} catch (JSONException e) {
				new StringBuilder("Can not parse \"").append(json).append("\"");
			}
		}
		return res;
	}

	public boolean allKeysIn(ArrayList<String> single, Map<String, String> multi) {
		// Returns true only if the list and the map are non-null and every list item is a map key.
		// An empty list passes, and ["a","b"] checked against a map keyed only by "a" fails at
		// "b".
		if (!isValid(single)) {
			return false;
		}
		if (multi == null) {
			return false;
		}
		for (String singleValue : single) {
			if (!multi.containsKey(singleValue)) {
				return false;
			}
		}
		return true;
	}
}
