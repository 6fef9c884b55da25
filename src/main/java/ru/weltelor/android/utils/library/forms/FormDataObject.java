/*
 * Holds a form id plus a string-keyed map of field values and carries both across Android Parcels.
 * putValue treats a null value as a deletion, so it never stores null. writeToParcel writes the
 * form id, then the entry count, then each key followed by its value. The private constructor
 * reads them back in exactly that order, and CREATOR invokes it.
 */
package ru.weltelor.android.utils.library.forms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class FormDataObject implements Parcelable {
    protected String formId;
    /**
     * Starts empty with zero capacity; setValues or the unpacking constructor replace the whole
     * map.
     */
    protected Map<String, String> values = new HashMap<>(0);

    public FormDataObject() {
    }

    public final String getFormId() {
        return formId;
    }

    public final void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller's edits change this object's values.
     */
    public final Map<String, String> getValues() {
        return values;
    }

    public final void setValues(Map<String, String> values) {
        this.values = values;
    }

    public final String getValue(String key) {
        return values.get(key);
    }

    /**
     * A null value removes the key instead of storing null, so hasValue returns false for it
     * afterwards.
     */
    public final void putValue(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public final void removeValue(String key) {
        values.remove(key);
    }

    public final boolean hasValue(String key) {
        return values.containsKey(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formId);

        // The count goes first so the unpacking constructor knows how many key/value pairs follow.
        dest.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /** Распаковывающий конструктор */
    private FormDataObject(Parcel src) {
        formId = src.readString();

        int size = src.readInt();
        // The map is presized from the count. For example, a count of 3 leads to three iterations,
        // each reading a key and then its value.
        values = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            values.put(src.readString(), src.readString());
        }
    }

    public static final Parcelable.Creator<FormDataObject> CREATOR = new Parcelable.Creator() {
        @Override
        public FormDataObject createFromParcel(Parcel source) {
            return new FormDataObject(source);
        }

        @Override
        public FormDataObject[] newArray(int size) {
            return new FormDataObject[size];
        }
    };
}
