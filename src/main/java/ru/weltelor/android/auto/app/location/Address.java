/*
 * Holds an address as a code, a display name and a list of parent strings. Instances come from a
 * parcel, a bare code, or three location-library models, and are written to a Parcel or to JSON
 * under "id", "name" and "parent". readJson overwrites only the fields whose keys are present, so
 * it can fill in an instance made from a code alone. toString yields the name.
 */
package ru.weltelor.android.auto.app.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.location.library.model.AddressDetails;
import ru.weltelor.android.location.library.model.InlineSubordinate;
import ru.weltelor.android.location.library.model.Landmark;
import ru.weltelor.android.utils.library.json.JsonSerializable;

public class Address implements Parcelable, JsonSerializable {
    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new Address(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new Address[size];
        }
    };
    public String code = "";
    public String name = "";
    public ArrayList<String> parents;

    /**
     * The read order of code, name, then parents must match writeToParcel, or the fields shift.
     */
    public Address(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.parents = new ArrayList();
        in.readStringList(this.parents);
    }

    public Address(String code) {
        this.code = code;
        this.parents = new ArrayList();
    }

    public Address(AddressDetails details) {
        this.code = details.getCode();
        this.name = details.getName();
        this.parents = new ArrayList();
        // parents becomes a one-element list holding the details' parent.
        this.parents.add(details.getParent());
    }

    public Address(Landmark landmark) {
        // The landmark's name becomes the code and its description becomes the name, and its tags
        // list is used as parents.
        this.code = landmark.getName();
        this.name = landmark.getDescription();
        this.parents = landmark.getTags();
    }

    public Address(InlineSubordinate subordinate) {
        this.code = subordinate.getCode();
        this.name = subordinate.getName();
        this.parents = new ArrayList();
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", this.code);
        object.put("name", this.name);
        // The parent strings are written as a JSON array, which readJson reads back with getString
        // per index.
        object.put("parent", new JSONArray(this.parents));
        return object;
    }

    @Override
    public final void readJson(JSONObject object) throws JSONException {
        if (object.has("id")) {
            this.code = object.getString("id");
        }

        if (object.has("name")) {
            this.name = object.getString("name");
        }

        if (object.has("parent")) {
            JSONArray jsonParents = object.getJSONArray("parent");
            // The parsed list replaces the existing parents entirely; nothing is merged.
            ArrayList list = new ArrayList();

            for (int i = 0; i < jsonParents.length(); ++i) {
                list.add(jsonParents.getString(i));
            }

            this.parents = list;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeStringList(this.parents);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
