/*
 * Parcelable node holding an id and title with an ordered map of Model entries, all stored and
 * parcelled by KeyValueAndKeyValueCollection.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

public class Brand extends KeyValueAndKeyValueCollection<Model> implements Parcelable {

    public Brand() {
        super();
    }

    public Brand(String id, String title, LinkedHashMap<String, Model> items) {
        super(id, title, items);
    }

    public Brand(Parcel in) {
        super(in);
    }

    /**
     * Reads the Bundle with Model's class loader so that the Model parcelables inside it can be
     * recreated.
     */
    @Override
    public final Bundle unpackBundle(Parcel in) {
        return in.readBundle(Model.class.getClassLoader());
    }

    @Override
    public final Model getParcelableItem(Bundle bundle, String key) {
        return bundle.getParcelable(key);
    }

    /**
     * Rebuilds a Brand through the Parcel constructor, which defers to the base class's
     * readFromParcel.
     */
    public static final Creator<Brand> CREATOR = new Creator<Brand>() {

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }

        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }
    };
}
