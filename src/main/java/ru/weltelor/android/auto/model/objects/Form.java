/*
 * Holds a titled list of FormField entries and renders the title and the fields as a JSON string
 * through toString.
 */
package ru.weltelor.android.auto.model.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Form {
    public List<FormField> fields;
    private String title = "";

    public Form(String title) {
        this.title = title;
        this.fields = new ArrayList();
    }

    @Override
    public final String toString() {
        // Builds an object with a title and a fields array of id and title pairs. The array is
        // left out when the list is null, and any exception makes the method return null instead
        // of text.
        try {
            JSONObject json = new JSONObject();
            json.put("title", this.title);
            if (this.fields != null) {
                JSONArray array = new JSONArray();
                for (FormField formField : this.fields) {
                    JSONObject fieldJson = new JSONObject();
                    fieldJson.put("id", formField.id);
                    fieldJson.put("title", formField.title);
                    array.put(fieldJson);
                }
                json.put("fields", array);
            }
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
