/*
 * Holds the outcome of a subordinate-objects call: a count, a list of InlineSubordinate items and
 * a map from string keys to InlineGroup. The constructor sets an empty list and an
 * insertion-ordered LinkedHashMap, so a result that is never filled iterates as empty. setItems
 * and setMap replace those references rather than copying into them.
 */
package ru.weltelor.android.location.library.api.inline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.location.library.model.InlineGroup;
import ru.weltelor.android.location.library.model.InlineSubordinate;

public final class InlineSubordinateResult {

    protected int count;
    protected List<InlineSubordinate> items;
    protected Map<String, InlineGroup> map;

    public InlineSubordinateResult() {
        items = new ArrayList<>();
        map = new LinkedHashMap<>();
    }

    public final void setCount(final int c) {
        count = c;
    }

    public final List<InlineSubordinate> getItems() {
        return items;
    }

    public final void setItems(final List<InlineSubordinate> list) {
        items = list;
    }

    public final void setMap(final Map<String, InlineGroup> m) {
        map = m;
    }
}
