/*
 * Describes one image by path, url, pixel width and height, byte size and MIME type. It can be
 * converted to and from JSON and an Android Parcel. toJson and readFromJson use the same key
 * names, so reading back a toJson result restores every field. writeToParcel and the Parcel
 * constructor share one field order. equals and hashCode both use all six fields, so equal photos
 * hash alike.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.json.JsonSerializable;

public class Photo implements Parcelable, JsonSerializable {
    private String path = "";
    private String mime = "";
    private long size;
    public long width;
    public long height;
    public String url = "";

    public Photo() {
    }

    /**
     * Width and height are stored under the short keys "w" and "h", which readFromJson expects.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("path", path);
        json.put("url", url);
        json.put("w", width);
        json.put("h", height);
        json.put("size", size);
        json.put("mime", mime);
        return json;
    }

    @Override
    public final void readFromJson(JSONObject json) {
        path = json.optString("path");
        url = json.optString("url");
        width = json.optLong("w");
        height = json.optLong("h");
        size = json.optLong("size");
        mime = json.optString("mime");
    }

    @Override
    public String toString() {
        // Returns null instead of throwing when toJson fails.
        String str = null;
        try {
            str = toJson().toString();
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
        dest.writeString(this.path);
        dest.writeString(this.url);
        dest.writeLong(this.width);
        dest.writeLong(this.height);
        dest.writeLong(this.size);
        dest.writeString(this.mime);
    }

    public Photo(Parcel in) {
        this.path = in.readString();
        this.url = in.readString();
        this.width = in.readLong();
        this.height = in.readLong();
        this.size = in.readLong();
        this.mime = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Photo photo = (Photo) o;

        return width == photo.width
                && height == photo.height
                && size == photo.size
                && (path != null ? path.equals(photo.path) : photo.path == null)
                && (url != null ? url.equals(photo.url) : photo.url == null)
                && (mime != null ? mime.equals(photo.mime) : photo.mime == null);
    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        // Folds each 64-bit long into an int by XOR of its high and low halves, the same result
        // Long.hashCode gives.
        result = 31 * result + (int) (width ^ (width >>> 32));
        result = 31 * result + (int) (height ^ (height >>> 32));
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (mime != null ? mime.hashCode() : 0);
        return result;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
