/*
 * Stores a list of PhoneItem as a JSON array of objects with Code, Number and Extra members.
 * format and parse wrap toJson and fromJson, and validity is only the inherited non-null check.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.PhoneItem;

public final class PhoneListBinder extends BaseValueBinder<ArrayList<PhoneItem>> {

	@Override
	public String format(ArrayList<PhoneItem> value) {
		return toJson(value);
	}

	@Override
	public ArrayList<PhoneItem> parse(String value) {
		return fromJson(value);
	}

	public static String toJson(ArrayList<PhoneItem> phones) {
		if (phones == null) {
			return null;
		}
		JSONArray jsonPhones = new JSONArray();
		try {
			for (PhoneItem phone : phones) {
				JSONObject jsonPhone = new JSONObject();
				jsonPhone.put("Code", phone.code);
				jsonPhone.put("Number", phone.number);
				// JSONObject.put leaves out a null code, number or extra, and fromJson reads a
				// missing member back as null.
				jsonPhone.put("Extra", phone.extra);
				jsonPhones.put(jsonPhone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null list and an empty list both format to null. Parsing null gives an empty list, so
		// an empty list round-trips to itself by way of null.
		if (jsonPhones.length() == 0) {
			return null;
		}
		return jsonPhones.toString();
	}

	/**
	 * A missing or null key reads as null, and a phone that cannot be read ends parsing there.
	 * Phones parsed before it stay in the result.
	 */
	private static ArrayList<PhoneItem> fromJson(String json) {
		ArrayList<PhoneItem> res = new ArrayList<PhoneItem>();
		// Empty or null text gives an empty list, never null.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; jsonArray.length() > i; i++) {
					JSONObject jsonPhone = jsonArray.getJSONObject(i);
					PhoneItem phone = new PhoneItem();
					phone.setCode(jsonPhone.isNull("Code") ? null : jsonPhone.getString("Code"));
					phone.setNumber(jsonPhone.isNull("Number") ? null : jsonPhone.getString("Number"));
					phone.setExtra(jsonPhone.isNull("Extra") ? null : jsonPhone.getString("Extra"));
					res.add(phone);
				}
			} catch (Exception e) {
				new StringBuilder("Can not parse \"").append(json).append("\"");
			}
		}
		return res;
	}
}
