/*
 * Parcelable holder for a label, three long time values and a list of Stat entries. writeToParcel
 * and the Parcel constructor use the same field order.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MyStatus implements Parcelable {

	public String label = "";
	public long sinceTime;
	public long untilTime;
	public long lastTime;
	public List<Stat> stats = new ArrayList<>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeLong(sinceTime);
		dest.writeLong(untilTime);
		dest.writeLong(lastTime);
		dest.writeTypedList(stats);
	}
	
	public static final Creator<MyStatus> CREATOR = new Creator<MyStatus>() {

		@Override
		public MyStatus[] newArray(int size) {
			return new MyStatus[size];
		}

		@Override
		public MyStatus createFromParcel(Parcel source) {
			return new MyStatus(source);
		}
	};
	
	public MyStatus() {
		super();
	}

	/**
	 * this() runs the field initializers, so stats is an empty list that readTypedList then fills
	 * using Stat.CREATOR.
	 */
	protected MyStatus(Parcel in) {
		this();
		label = in.readString();
		sinceTime = in.readLong();
		untilTime = in.readLong();
		lastTime = in.readLong();
		in.readTypedList(stats, Stat.CREATOR);
	}
	
}
