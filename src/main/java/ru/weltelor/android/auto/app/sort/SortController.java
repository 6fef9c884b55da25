/*
 * Tracks which of three sort fields is active and which direction each one holds. Fields are keyed
 * by the integer indexes registered in the constructor. toggleSort, setSort and setSortByField
 * change the active index and direction and then notify the optional SortListener, while the
 * getters read the active field. Each field keeps its own direction when another field becomes
 * active.
 */
package ru.weltelor.android.auto.app.sort;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import ru.weltelor.android.auto.r74.R;

public final class SortController {

    public interface SortListener {

        void onSortChanged(String field, boolean ascending);

    }

    private final class SortField {

        String label;
        boolean ascending;

        public SortField(String label) {
            // New fields start descending, so the first toggle of a field makes it ascending.
            this.ascending = false;
            this.label = label;
        }

        public final String getOrderName() {
            return ascending ? "asc" : "desc";
        }
    }

    private HashMap<Integer, SortField> sortFields;
    public SortListener listener;

    /**
     * Starts at 0, which has no SortField, so getActiveField, getSortOrder and getIcon(0) need a
     * registered index to be set first; hasActiveSort is false until then.
     */
    private int sortIndex = 0;
    //контекст
    Context context;

    public SortController(Context context) {
        this.context = context;
        sortFields = new HashMap<>();
        sortFields.put(21, new SortField("Year"));
        sortFields.put(22, new SortField("DateUpdate"));
        sortFields.put(23, new SortField("Price"));
    }

    public final Drawable getIcon(int index) {
        Drawable drawable;
        // Only the active field gets an arrow icon; every other index gets null.
        if (index == sortIndex) {
            drawable = ContextCompat.getDrawable(this.context, sortFields.get(index).ascending ? R.drawable.ic_filter_ascend : R.drawable.ic_filter_descend);
        } else {
            drawable = null;
        }
        return drawable;
    }

    public final String getActiveField() {
        return sortFields.get(sortIndex).label;
    }

    public final String getSortOrder() {
        SortField field = sortFields.get(sortIndex);
        return field.getOrderName();
    }

    public final void toggleSort(int index) {
        sortIndex = index;
        SortField field = sortFields.get(sortIndex);
        // Flips the chosen field's own stored direction, not a shared one. Example: toggling 23
        // gives Price asc, then toggling 21 gives Year asc, then toggling 23 again gives Price
        // desc.
        boolean flag = !field.ascending;
        field.ascending = flag;
        if (listener != null) {
            listener.onSortChanged(field.label, ("asc".equals(field.getOrderName())));
        }
    }

    public final void setSort(int index, boolean ascending) {
        sortIndex = index;
        SortField field = sortFields.get(sortIndex);
        field.ascending = ascending;
        if (listener != null) {
            listener.onSortChanged(field.label, ascending);
        }
    }

    public final void setSortByField(String field, String order) {
        // Labels are distinct, so at most one entry matches. An unknown field leaves the state
        // unchanged and the listener is not called, and any order other than asc sets descending.
        for (Map.Entry<Integer, SortField> entry : sortFields.entrySet()) {
            if (entry.getValue().label.equals(field)) {
                setSort(entry.getKey(), "asc".equals(order));
            }
        }
    }

    public final boolean hasActiveSort() {
        // True for any positive index, since only the initial 0 has no field.
        return sortIndex > 0;
    }
}
