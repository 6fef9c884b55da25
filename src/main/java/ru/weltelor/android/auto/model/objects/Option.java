/*
 * Pairs a string id with a title. toString returns the title, so the title becomes the text
 * wherever the object's string form is displayed.
 */
package ru.weltelor.android.auto.model.objects;

public class Option {
    public String id;
    public String title;

    public Option() {
        this.id = "";
        this.title = "";
    }

    public Option(String id, String title) {
        this.id = "";
        this.title = "";
        this.id = id;
        this.title = title;
    }

    @Override
    public String toString() {
        return this.title;
    }
}
