/*
 * Top-level Parcelable collection: an id and title with an ordered map of Brand entries, each of
 * which holds Model entries that in turn hold Modification entries.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

public class Brands extends KeyValueAndKeyValueCollection<Brand> implements Parcelable {

    public Brands() {
        super();
    }

    public Brands(String id, String title, LinkedHashMap<String, Brand> items) {
        super(id, title, items);
    }

    public Brands(Parcel in) {
        super(in);
    }

    /**
     * Supplies Brand's class loader to readBundle so that the nested Brand objects can be
     * unparcelled.
     */
    @Override
    public final Bundle unpackBundle(Parcel in) {
        return in.readBundle(Brand.class.getClassLoader());
    }

    @Override
    public final Brand getParcelableItem(Bundle bundle, String key) {
        return bundle.getParcelable(key);
    }

    /**
     * Android uses this to recreate a Brands from a Parcel through the base-class reading logic.
     */
    public static final Creator<Brands> CREATOR = new Creator<Brands>() {

        @Override
        public Brands[] newArray(int size) {
            return new Brands[size];
        }

        @Override
        public Brands createFromParcel(Parcel source) {
            return new Brands(source);
        }
    };
}
