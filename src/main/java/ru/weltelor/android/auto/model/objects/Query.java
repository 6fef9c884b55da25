/*
 * Represents a saved search: its id, name, text, subscription flag, rubric and subrubric. It reads
 * from JSON key by key, and only the keys present change fields. It travels as a Parcel whose
 * write and read orders match. The fields are protected and getRubric and getSubrubric are not
 * final, so subclasses such as TempQuery can set the fields directly and take rubric values from
 * elsewhere.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.weltelor.android.utils.library.json.JsonSerializable;

/**
 * Поисковый запрос
 */
public class Query implements Parcelable, JsonSerializable {
    protected long queryId;
    protected String name = "";
    protected String textQuery = "";
    protected boolean subscribed;
    protected String rubric = "";
    protected String subrubric = "";

    public Query() {
    }

    /**
     * The field initializers run before readFromJson, so any missing key leaves "" or 0.
     */
    public Query(JSONObject json) {
        readFromJson(json);
    }

    public final long getQueryId() {
        return queryId;
    }

    public final String getName() {
        return name;
    }

    public final String getTextQuery() {
        return textQuery;
    }

    public String getRubric() {
        return this.rubric;
    }

    public String getSubrubric() {
        return this.subrubric;
    }

    @Override
    public final void readFromJson(JSONObject json) {
        if (json.has("QueryID")) {
            this.queryId = json.optLong("QueryID");
        }
        if (json.has("Name")) {
            this.name = json.optString("Name");
        }
        if (json.has("Subscribe")) {
            // Only exactly 1 counts as subscribed; 2 or any other number clears the flag.
            this.subscribed = json.optInt("Subscribe") == 1;
        }
        if (json.has("Rubric")) {
            this.rubric = json.optString("Rubric");
        }
        if (json.has("Subrubric")) {
            this.subrubric = json.optString("Subrubric");
        }
        if (json.has("TextQuery")) {
            this.textQuery = json.optString("TextQuery");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order is queryId, name, subscribed, textQuery, rubric, subrubric.
        // Query(Parcel) reads in the same order, and subclasses append their own data after it.
        dest.writeLong(this.queryId);
        dest.writeString(this.name);
        dest.writeByte(this.subscribed ? (byte) 1 : (byte) 0);
        dest.writeString(this.textQuery);
        dest.writeString(this.rubric);
        dest.writeString(this.subrubric);
    }

    protected Query(Parcel in) {
        this.queryId = in.readLong();
        this.name = in.readString();
        this.subscribed = in.readByte() != 0;
        this.textQuery = in.readString();
        this.rubric = in.readString();
        this.subrubric = in.readString();
    }

    public static final Creator<Query> CREATOR = new Creator<Query>() {
        @Override
        public Query createFromParcel(Parcel source) {
            return new Query(source);
        }

        @Override
        public Query[] newArray(int size) {
            return new Query[size];
        }
    };
}
