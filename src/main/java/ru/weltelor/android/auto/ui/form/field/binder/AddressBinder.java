/*
 * Converts form values between Address objects and the JSON text stored for a field. Both
 * directions turn a null or unparseable value into null rather than throwing.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.app.location.Address;

/**
 * Stores an address as the JSON of Address.toJson, e.g. {"id":code,"name":name,"parent":[...]}.
 */
public final class AddressBinder extends BaseValueBinder<Address> {

	@Override
	public String format(Address value) {
		return toJson(value);
	}

	@Override
	public Address parse(String value) {
		return fromJson(value);
	}

	/**
	 * Only an address with a code counts.
	 */
	@Override
	public boolean isValid(Address value) {
		return super.isValid(value) && !TextUtils.isEmpty(value.code);
	}

	@Override
	public boolean isValidString(String value) {
		// Validity is judged on the parsed Address, so text that fromJson rejects is checked as
		// null.
		return isValid(fromJson(value));
	}

	public static String toJson(Address address) {
		if (address == null) {
			return null;
		}
		// A JSONException while serializing yields null, the same result as a null address.
		try {
			return address.toJson().toString();
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Returns null for empty input and for anything that is not a JSON object, such as a bare
	 * city code.
	 */
	public static Address fromJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// readJson fills this placeholder from the parsed object.
			Address address = new Address("");
			address.readJson(new JSONObject(json));
			return address;
		} catch (JSONException e) {
		}
		return null;
	}
}
