/*
 * Holds the outcome of an inline query: a count and a list of Landmark items. The list starts
 * empty so getItems has something to return before setItems runs. setItems replaces the list
 * reference, so a null passed in is what getItems then returns.
 */
package ru.weltelor.android.location.library.api.inline;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.location.library.model.Landmark;

public final class InlineQueryResult {

    protected int count;
    protected List<Landmark> items;

    public InlineQueryResult() {
        items = new ArrayList<>();
    }

    public final void setCount(final int c) {
        count = c;
    }

    public final List<Landmark> getItems() {
        return items;
    }

    public final void setItems(final List<Landmark> list) {
        items = list;
    }
}
