/*
 * Generic base for an id and title option that also owns an ordered map of Parcelable children
 * keyed by string. Subclasses only choose the class loader for the child Bundle and how a child is
 * fetched from it. This class does the parcel reading and writing.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class KeyValueAndKeyValueCollection<T extends Parcelable> extends Option implements Parcelable {
    public LinkedHashMap<String, T> items = new LinkedHashMap<>();

    public abstract Bundle unpackBundle(Parcel in);
    public abstract T getParcelableItem(Bundle bundle, String key);

    public KeyValueAndKeyValueCollection() {
        super();
    }

    /**
     * Calls readFromParcel during construction, so the subclass overrides of unpackBundle and
     * getParcelableItem run before the subclass constructor body and must not rely on subclass
     * instance state.
     */
    public KeyValueAndKeyValueCollection(Parcel in) {
        super();
        readFromParcel(in);
    }

    public KeyValueAndKeyValueCollection(String id, String title, LinkedHashMap<String, T> items) {
        super(id, title);
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel in) {
        id = in.readString();
        title = in.readString();
        Bundle bundle = unpackBundle(in);
        LinkedHashMap<String, T> items = new LinkedHashMap<>();
        // The rebuilt map takes its order from the Bundle's keySet.
        for (String key : bundle.keySet()) {
            items.put(key, getParcelableItem(bundle, key));
        }
        this.items = items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        Bundle bundle = new Bundle();
        // Each child is stored in the Bundle under its own map key, so the keys come back exactly
        // as written.
        for (Map.Entry<String, T> item : items.entrySet()) {
            bundle.putParcelable(item.getKey(), item.getValue());
        }
        dest.writeBundle(bundle);
    }
}
