/*
 * Mutable landmark record with a timestamp, a name, a description and a tag list; the strings
 * start empty rather than null, and getTags hands out the live list so callers add tags in place.
 */
package ru.weltelor.android.location.library.model;

import java.util.ArrayList;

public class Landmark {
    protected long timestamp;
    protected String name = "";
    protected String description = "";
    protected ArrayList<String> tags = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<String> getTags() {
        return tags;
    }
}
