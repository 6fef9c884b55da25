/*
 * Middle level of the catalogue tree: an id and title with an ordered map of Modification entries,
 * parcelled through KeyValueAndKeyValueCollection.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

public class Model extends KeyValueAndKeyValueCollection<Modification> implements Parcelable {

    public Model() {
        super();
    }

    public Model(String id, String title, LinkedHashMap<String, Modification> items) {
        super(id, title, items);
    }

    public Model(Parcel in) {
        super(in);
    }

    /**
     * Passes Modification's class loader so that readBundle can recreate the Modification
     * children.
     */
    @Override
    public final Bundle unpackBundle(Parcel in) {
        return in.readBundle(Modification.class.getClassLoader());
    }

    @Override
    public final Modification getParcelableItem(Bundle bundle, String key) {
        return bundle.getParcelable(key);
    }

    /**
     * Recreates a Model through the Parcel constructor, which the base class uses to fill id,
     * title and items.
     */
    public static final Creator<Model> CREATOR = new Creator<Model>() {

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }

        @Override
        public Model createFromParcel(Parcel source) {
            return new Model(source);
        }
    };
}
