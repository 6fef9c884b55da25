/*
 * Value pair of a code and a name that can be passed through a Parcel and compared by value.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorItem implements Parcelable {
	
	public String code = "";
	public String name = "";
	
	/**
	 * Reads code then name, the same order in which writeToParcel writes them.
	 */
	public ColorItem(Parcel in) {
		super();
		code = in.readString();
		name = in.readString();
	}
	
	public ColorItem(String code, String name) {
		super();
		this.code = code;
		this.name = name;
	}

	@Override
    public int describeContents() {
	    return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
    }
	
    public static final Creator<ColorItem> CREATOR = new Creator<ColorItem>() {

		@Override
        public ColorItem[] newArray(int size) {
	        return new ColorItem[size];
        }

		@Override
        public ColorItem createFromParcel(Parcel source) {
	        return new ColorItem(source);
        }
    };

	/**
	 * Two items are equal only when both code and name match, with null equal only to null.
	 * Classes are compared exactly, so a subclass instance never equals a plain ColorItem.
	 */
	@Override
    public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ColorItem colorItem = (ColorItem) o;

		if (code != null ? !code.equals(colorItem.code) : colorItem.code != null) return false;
		return !(name != null ? !name.equals(colorItem.name) : colorItem.name != null);

	}

	/**
	 * Combines the two field hashes as 31 * hash(code) + hash(name), treating null as 0,
	 * consistent with equals.
	 */
	@Override
    public int hashCode() {
		int result = code != null ? code.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
    }
	
}
