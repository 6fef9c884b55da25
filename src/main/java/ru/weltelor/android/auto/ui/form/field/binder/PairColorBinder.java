/*
 * Stores an ID with a ColorItem as JSON, nesting the item under Value with its code in title and
 * its name in color. fromJson reads the same members back, so a round trip keeps code and name in
 * place. A value is valid only when the ID, the item, its code and its name are all present and
 * non-empty. isValidString parses first and then applies that check.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.ColorItem;

public final class PairColorBinder extends BaseValueBinder<Pair<String, ColorItem>> {

	@Override
	public String format(Pair<String, ColorItem> value) {
		return toJson(value);
	}

	@Override
	public Pair<String, ColorItem> parse(String value) {
		return fromJson(value);
	}
	
	@Override
	public boolean isValid(Pair<String, ColorItem> value) {
		return isValidPair(value);
	}

	public static String toJson(Pair<String, ColorItem> idColor) {
		// A pair with an empty ID or a null item is not written, and toJson returns null for it.
		if (idColor == null || TextUtils.isEmpty(idColor.first) || idColor.second == null) {
			return null;
		}
		try {
			JSONObject jsonRoot = new JSONObject();
			jsonRoot.put("ID", idColor.first);

			JSONObject color = new JSONObject();
			color.put("title", idColor.second.code);
			color.put("color", idColor.second.name);

			jsonRoot.put("Value", color);
			return jsonRoot.toString();
		} catch (JSONException e) {
		}
		return null;
	}

	private static Pair<String, ColorItem> fromJson(String json) {
		Pair<String, ColorItem> pair = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonRoot = new JSONObject(json);
				// getJSONObject throws when Value is missing or is not an object, so such text
				// parses to null, as empty text does.
				JSONObject jsonColor = jsonRoot.getJSONObject("Value");
				String ID = jsonRoot.optString("ID");
				String code = jsonColor.optString("title");
				String name = jsonColor.optString("color");
				pair = new Pair<String, ColorItem>(ID, new ColorItem(code, name));
			} catch (JSONException e) {
			}
		}
		return pair;
	}

	@Override
	public boolean isValidString(String value) {
		return super.isValidString(value) && isValidPair(fromJson(value));
	}
	
	private boolean isValidPair(Pair<String, ColorItem> value) {
		return super.isValid(value) && !TextUtils.isEmpty(value.first) && 
				value.second != null && !TextUtils.isEmpty(value.second.code) &&
				!TextUtils.isEmpty(value.second.name);
	}
}
