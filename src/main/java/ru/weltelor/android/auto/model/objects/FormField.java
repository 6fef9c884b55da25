/*
 * Pairs a numeric id with a title; both fields are package-private and are read directly by Form.
 */
package ru.weltelor.android.auto.model.objects;

public final class FormField {
    long id;
    String title = "";

    public FormField(long id, String title) {
        this.id = id;
        this.title = title;
    }
}
