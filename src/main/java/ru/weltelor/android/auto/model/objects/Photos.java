/*
 * Pairs a small and a large Photo with a description. Its JSON and Parcel forms hand each photo to
 * Photo's own methods. The JSON uses the keys "large", "small" and "Description". The Parcel holds
 * small, then large, then description, and the Parcel constructor reads them back in that order.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.json.JsonSerializable;

/**
 * Объект фоток
 */
public class Photos implements Parcelable, JsonSerializable {
    public Photo smallPhoto = new Photo();
    public Photo largePhoto = new Photo();
    private String description = "";

    public Photos() {

    }

    /**
     * Starts from the default empty photos, then fills them from the JSON.
     */
    public Photos(JSONObject jsonObject) {
        this();

        readFromJson(jsonObject);
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("large", largePhoto.toJson());
        json.put("small", smallPhoto.toJson());
        json.put("Description", description);

        return json;
    }

    @Override
    public final void readFromJson(JSONObject json) {
        // A missing or non-object "large" or "small" entry leaves that photo unchanged. The
        // description is always overwritten and becomes "" when absent.
        JSONObject large = json.optJSONObject("large");
        if (large != null) {
            this.largePhoto.readFromJson(large);
        }
        JSONObject small = json.optJSONObject("small");
        if (small != null) {
            this.smallPhoto.readFromJson(small);
        }
        this.description = json.optString("Description");
    }

    @Override
    public String toString() {
        String str = null;
        try {
            str = this.toJson().toString();
        } catch (Exception e) {
            // on failure the result stays null
        }
        return str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.smallPhoto, flags);
        dest.writeParcelable(this.largePhoto, flags);
        dest.writeString(this.description);
    }

    public Photos(Parcel in) {
        this();
        // Passing Photo's class loader lets the Parcel load the Photo class for each nested photo.
        // The values read replace the defaults created by this().
        this.smallPhoto = in.readParcelable(Photo.class.getClassLoader());
        this.largePhoto = in.readParcelable(Photo.class.getClassLoader());
        this.description = in.readString();
    }

    public static final Creator<Photos> CREATOR = new Creator<Photos>() {
        @Override
        public Photos createFromParcel(Parcel in) {
            return new Photos(in);
        }

        @Override
        public Photos[] newArray(int size) {
            return new Photos[size];
        }
    };
}
