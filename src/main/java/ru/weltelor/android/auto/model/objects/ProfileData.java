/*
 * Holds a user's profile fields, read from JSON and passed between Android components as a Parcel.
 * readFromJson changes only the fields whose keys are present, so a partial object merges into the
 * earlier values. writeToParcel and the Parcel constructor share the order userId, email, name,
 * status, banned, active.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.weltelor.android.utils.library.json.JsonSerializable;

public class ProfileData implements Parcelable, JsonSerializable {
    private String userId;
    private String email = "";
    private String name = "";
    private long status;
    public boolean banned;
    private boolean active;

    public ProfileData() {
    }

    @Override
    public final void readFromJson(JSONObject json) {
        // A key absent from json leaves its field unchanged. userId starts as null, while email
        // and name start empty.
        if (json.has("UserID")) {
            this.userId = json.optString("UserID");
        }
        if (json.has("Name")) {
            this.name = json.optString("Name");
        }
        if (json.has("EMail")) {
            this.email = json.optString("EMail");
        }
        if (json.has("Status")) {
            this.status = json.optLong("Status");
        }
        if (json.has("Ban")) {
            // Any positive Ban or IsActive value means true. Zero, negatives and non-numeric
            // values, which optInt turns into 0, mean false. Example: "Ban": 2 sets banned.
            this.banned = json.optInt("Ban") > 0;
        }
        if (json.has("IsActive")) {
            this.active = json.optInt("IsActive") > 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.email);
        dest.writeString(this.name);
        dest.writeLong(this.status);
        // Each boolean goes out as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.banned ? (byte) 1 : (byte) 0);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
    }

    protected ProfileData(Parcel in) {
        this.userId = in.readString();
        this.email = in.readString();
        this.name = in.readString();
        this.status = in.readLong();
        this.banned = in.readByte() != 0;
        this.active = in.readByte() != 0;
    }

    public static final Creator<ProfileData> CREATOR = new Creator<ProfileData>() {
        @Override
        public ProfileData createFromParcel(Parcel source) {
            return new ProfileData(source);
        }

        @Override
        public ProfileData[] newArray(int size) {
            return new ProfileData[size];
        }
    };
}
