/*
 * Holds a search's id, name, rubric, subrubric and a string-to-string parameter map, and carries
 * them through a Parcel. The scalar fields go first, followed by the map written as a Bundle of
 * string entries. The Parcel constructor reads in the same order and copies the Bundle back into
 * the map. setParams swaps in the given map reference rather than copying its entries.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Детали поискового запроса
 */
public class QueryDetails implements Parcelable {
    protected HashMap<String, String> params = new HashMap<>();
    protected long queryId;
    protected String name = "";
    protected String rubric = "";
    protected String subrubric = "";

    public QueryDetails() {
    }

    public final void setQueryId(long queryId) {
        this.queryId = queryId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live map, so changes made by the caller show up in this object and in later
     * Parcel writes.
     */
    public final HashMap<String, String> getParams() {
        return params;
    }

    public final void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public final String getRubric() {
        return this.rubric;
    }

    public final void setRubric(String rubric) {
        this.rubric = rubric;
    }

    public final String getSubrubric() {
        return this.subrubric;
    }

    public final void setSubrubric(String subrubric) {
        this.subrubric = subrubric;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.queryId);
        dest.writeString(this.name);
        dest.writeString(this.rubric);
        dest.writeString(this.subrubric);

        // Copies every entry into a fresh Bundle, because the map travels in the Parcel as a
        // single Bundle placed after the four scalar fields.
        Bundle paramsBundle = new Bundle();
        for (Map.Entry<String, String> me : params.entrySet()) {
            paramsBundle.putString(me.getKey(), me.getValue());
        }

        dest.writeBundle(paramsBundle);
    }

    protected QueryDetails(Parcel in) {
        this.queryId = in.readLong();
        this.name = in.readString();
        this.rubric = in.readString();
        this.subrubric = in.readString();

        // Entries are added to the empty map made by the field initializer, one putString for each
        // Bundle key.
        Bundle paramsBundle = in.readBundle(String.class.getClassLoader());
        for (String key : paramsBundle.keySet()) {
            this.params.put(key, paramsBundle.getString(key));
        }
    }

    public static final Creator<QueryDetails> CREATOR = new Creator<QueryDetails>() {
        @Override
        public QueryDetails createFromParcel(Parcel source) {
            return new QueryDetails(source);
        }

        @Override
        public QueryDetails[] newArray(int size) {
            return new QueryDetails[size];
        }
    };
}
