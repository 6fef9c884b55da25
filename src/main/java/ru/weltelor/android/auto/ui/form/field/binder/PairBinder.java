/*
 * Stores a string pair as a JSON object with ID and Value members. format and parse wrap toJson
 * and fromJson, and validity is only the inherited non-null check.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PairBinder extends BaseValueBinder<Pair<String, String>> {

	@Override
	public String format(Pair<String, String> value) {
		return toJson(value);
	}

	@Override
	public Pair<String, String> parse(String value) {
		return fromJson(value);
	}

	public static String toJson(Pair<String, String> idVal) {
		if (idVal == null) {
			return null;
		}
		try {
			JSONObject jsonRoot = new JSONObject();
			// JSONObject.put drops a member whose value is null, and fromJson reads a missing
			// member as an empty string, so (null, "x") comes back as ("", "x").
			jsonRoot.put("ID", idVal.first);
			jsonRoot.put("Value", idVal.second);
			return jsonRoot.toString();
		} catch (JSONException e) {
		}
		return null;
	}

	public static Pair<String, String> fromJson(String json) {
		Pair<String, String> pair = null;
		// Empty or unparsable text gives a null pair.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonRoot = new JSONObject(json);
				String ID = jsonRoot.optString("ID");
				String Value = jsonRoot.optString("Value");
				pair = new Pair<String, String>(ID, Value);
			} catch (JSONException e) {
			}
		}
		return pair;
	}
}
