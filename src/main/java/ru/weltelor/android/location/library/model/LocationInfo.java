/*
 * Mutable location record with name, description and address, all starting as empty strings, plus
 * a tag list that getTags returns directly so callers fill it in place.
 */
package ru.weltelor.android.location.library.model;

import java.util.ArrayList;

public final class LocationInfo {
    protected String name = "";
    protected String description = "";
    protected String address = "";
    protected ArrayList<String> tags = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ArrayList<String> getTags() {
        return tags;
    }
}
