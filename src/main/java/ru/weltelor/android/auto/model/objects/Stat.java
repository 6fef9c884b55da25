/*
 * Holds a rubric path and four advert counters for the user, and parcels them so they can travel
 * inside a Bundle or Intent.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counters of the user's adverts in one rubric path, parcelled in field order.
 */
public class Stat implements Parcelable {

	public String rubric = "";
	public long count;
	public long active;
	public long favorites;
	public long decline;

	public Stat() {
		super();
	}

	/**
	 * Must read one string and then four longs in exactly the order writeToParcel writes them, or
	 * the counters land in the wrong fields.
	 */
	protected Stat(Parcel in) {
		rubric = in.readString();
		count = in.readLong();
		active = in.readLong();
		favorites = in.readLong();
		decline = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rubric);
		dest.writeLong(count);
		dest.writeLong(active);
		dest.writeLong(favorites);
		dest.writeLong(decline);
	}

	public static final Creator<Stat> CREATOR = new Creator<Stat>() {

		@Override
		public Stat[] newArray(int size) {
			return new Stat[size];
		}

		@Override
		public Stat createFromParcel(Parcel source) {
			return new Stat(source);
		}
	};
}
