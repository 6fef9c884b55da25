/*
 * Holds two strings that are either given directly or taken from a path through
 * CatalogDictionary's first- and second-segment helpers. The no-argument form leaves both strings
 * empty.
 */
package ru.weltelor.android.auto.model.objects;

import ru.weltelor.android.auto.app.CatalogDictionary;

public final class SplitTitle {
    public String first;
    public String second;

    public SplitTitle() {
        this.first = "";
        this.second = "";
    }

    public SplitTitle(String path) {
        this.first = "";
        this.second = "";
        this.first = CatalogDictionary.firstPathSegment(path);
        this.second = CatalogDictionary.secondPathSegment(path);
    }

    public SplitTitle(String first, String second) {
        this.first = "";
        this.second = "";
        this.first = first;
        this.second = second;
    }
}
