/*
 * Mutable map marker with latitude and longitude stored as longs, a label starting empty and a tag
 * list that getTags exposes directly for in-place edits.
 */
package ru.weltelor.android.location.library.model;

import java.util.ArrayList;

public final class Marker {
    protected long latitude;
    protected long longitude;
    protected String label = "";
    protected ArrayList<String> tags = new ArrayList<>();

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public ArrayList<String> getTags() {
        return tags;
    }
}
