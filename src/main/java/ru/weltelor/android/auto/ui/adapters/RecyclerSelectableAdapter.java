/*
 * Base for RecyclerView adapters that hold an item list and a list of selected positions. Unlike
 * the ListView base, toggleSelection and clearSelection send no change notification, leaving
 * redraw to the caller, and appendItems keeps the selection. removePositions deletes items from
 * the highest index down and then calls the onSelectionChanged hook, which subclasses override to
 * repair their own selection state.
 */
package ru.weltelor.android.auto.ui.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class RecyclerSelectableAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Orders larger positions first, for use by removePositions.
     */
    private static Comparator<Integer> descendingOrder = new Comparator<Integer>() {
        @Override
        public final int compare(Integer first, Integer second) {
            return second.intValue() - first.intValue();
        }
    };
    protected List<T> items = new ArrayList();
    protected List<Integer> selected = new ArrayList();

    protected RecyclerSelectableAdapter() {
    }

    public void clear() {
        this.items.clear();
        this.selected.clear();
        notifyDataSetChanged();
    }

    public final T getItem(int i) {
        return this.items.get(i);
    }

    public final List<T> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final void toggleSelection(int i) {
        if (this.selected.contains(Integer.valueOf(i))) {
            this.selected.remove(Integer.valueOf(i));
        } else {
            this.selected.add(Integer.valueOf(i));
        }
    }

    public final List<Integer> getSelected() {
        return this.selected;
    }

    public final List<T> getSelectedItems() {
        List<T> list = new ArrayList<>();
        for (Integer num : this.selected) {
            int intValue = num.intValue();
            if (intValue < this.items.size()) {
                list.add(this.items.get(intValue));
            }
        }
        return list;
    }

    public final Map<Integer, T> getSelectedItemMap() {
        Map<Integer, T> map = new HashMap<>();
        for (Integer num : this.selected) {
            int intValue = num.intValue();
            if (intValue < this.items.size()) {
                map.put(Integer.valueOf(intValue), this.items.get(intValue));
            }
        }
        return map;
    }

    public final boolean isSelected(int i) {
        return this.selected.contains(Integer.valueOf(i));
    }

    public final void removePositions(Collection<Integer> collection) {
        ArrayList positions = new ArrayList(collection);
        // Remove from the end so that earlier positions stay valid
        Collections.sort(positions, descendingOrder);
        Iterator it = positions.iterator();
        // For example, removing {1, 3} deletes 3 first and then 1; deleting 1 first would shift
        // the old item 3 to index 2 and remove the wrong row. A duplicate position is removed
        // twice and takes the following item with it, and each removal is announced with its own
        // index.
        while (it.hasNext()) {
            int intValue = ((Integer) it.next()).intValue();
            this.items.remove(intValue);
            notifyItemRemoved(intValue);
        }
        onSelectionChanged();
    }

    /**
     * Clears the selection together with the items and notifies a full change; subclasses extend
     * this method to reset their own state.
     */
    public void setItems(Collection<T> collection) {
        this.items.clear();
        this.selected.clear();
        this.items.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Announces only the new range, starting at the old size. For example, 20 items plus 10 new
     * ones notify an insertion at 20 with count 10, and existing selections stay valid because
     * earlier positions do not move.
     */
    public final void appendItems(Collection<T> collection) {
        int size = this.items.size();
        this.items.addAll(collection);
        notifyItemRangeInserted(size, collection.size());
    }

    public final void clearSelection() {
        this.selected.clear();
    }

    /**
     * Called at the end of removePositions; it does nothing by default.
     */
    protected void onSelectionChanged() {
    }
}
