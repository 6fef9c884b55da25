/*
 * Holds a phone number as code, number and extension strings and moves it between JSON, Parcel and
 * display text. readFromJson fills it from an object with Code, Number and Extra, the same keys
 * Advertisement writes. toString formats it for display, and getFullNumber joins the parts into
 * one dial string.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.json.JsonSerializable;

public class PhoneItem implements JsonSerializable, Parcelable {

	public String code = "";
	public String number = "";
	public String extra = "";
	
	/**
	 * This setter and the two below turn null into "", so fields set through them are never null.
	 */
	public final void setCode(String value) {
		if (value == null) {
			code = "";
		} else {
			code = value;
		}
	}
	
	public final void setNumber(String value) {
		if (value == null) {
			number = "";
		} else {
			number = value;
		}
	}
	
	public final void setExtra(String value) {
		if (value == null) {
			extra = "";
		} else {
			extra = value;
		}
	}
	
	public PhoneItem() {
		super();
	}

	public PhoneItem(Parcel in) {
		super();
		code = in.readString();
		number = in.readString();
		extra = in.readString();
	}

	public PhoneItem(JSONObject json) throws JSONException {
		super();
		readFromJson(json);
	}

	@Override
	public final void readFromJson(JSONObject json) throws JSONException {
		code = json.getString("Code");
		number = json.getString("Number");
		extra = json.getString("Extra");
	}

    /**
     * Value equality over all three fields, null-safe and consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhoneItem phoneItem = (PhoneItem) o;

        if (code != null ? !code.equals(phoneItem.code) : phoneItem.code != null) return false;
        if (extra != null ? !extra.equals(phoneItem.extra) : phoneItem.extra != null) return false;
        return !(number != null ? !number.equals(phoneItem.number) : phoneItem.number != null);

    }

    @Override
    public int hashCode() {
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    /**
     * With no code and no extension, an 11-digit number splits as 1-3-3-4, e.g. 81234567890 ->
     * 8-123-456-7890. A 5 to 7 digit number ends in two pairs, e.g. 1234567 -> 123-45-67 and 12345
     * -> 1-23-45, and other lengths are returned as is. If either code or extra is non-empty, the
     * result is "8 (code) number", with " доб. extra" added when extra is set.
     */
    @Override
	public String toString() {
		String number = this.number;
		if (TextUtils.isEmpty(code) && TextUtils.isEmpty(extra)) {
			if (number.length() == 11) {
				number = String.format("%s-%s-%s-%s", 
						this.number.substring(0, 1), this.number.substring(1, 4),
						this.number.substring(4, 7), this.number.substring(7));
			} else if ((number.length() <= 7) && (number.length() >= 5)) {
				int length = this.number.length();
				number = String.format("%s-%s-%s", 
						this.number.substring(0, length - 4), this.number.substring(length - 4, length - 2),
						this.number.substring(length - 2));
			}
		} else {
			if (TextUtils.isEmpty(extra)) {
				number = String.format("8 (%s) %s", code, this.number);
			} else {
				number = String.format("8 (%s) %s доб. %s", code, this.number, extra);
			}
		}
		return number;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(number);
		dest.writeString(extra);
	}
	
	public static final Creator<PhoneItem> CREATOR = new Creator<PhoneItem>() {

		@Override
		public PhoneItem[] newArray(int size) {
			return new PhoneItem[size];
		}

		@Override
		public PhoneItem createFromParcel(Parcel source) {
			return new PhoneItem(source);
		}
	};

	/**
	 * Without a code, returns number alone. Otherwise returns "8" + code + number; for example,
	 * code 123 and number 4567890 give 81234567890.
	 */
	public final String getFullNumber() {
		String result;
		if (TextUtils.isEmpty(code)) {
			result = number;
		} else {
			result = String.format("8%s%s", code, number);
		}
		return result;
	}
}
