/*
 * Leaf option with only the inherited id and title and no children. It is the item type held in a
 * Model's map.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Modification extends Option implements Parcelable {

    public Modification() {
        super();
    }

    public Modification(String id, String title) {
        super(id, title);
    }

    /**
     * Reads id then title, mirroring writeToParcel, so the two must keep the same order.
     */
    protected Modification(Parcel in) {
        super();
        id = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }

    /**
     * A Model's Bundle uses this to rebuild each child.
     */
    public static final Creator<Modification> CREATOR = new Creator<Modification>() {

        @Override
        public Modification[] newArray(int size) {
            return new Modification[size];
        }

        @Override
        public Modification createFromParcel(Parcel source) {
            return new Modification(source);
        }
    };
}
