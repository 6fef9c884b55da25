/*
 * Base for ListView adapters that keep a list of items and a list of selected positions. Selection
 * is stored as indices rather than items, so replaceItems, addItems and clear all empty it and no
 * stale index can point at a different item. Each change calls notifyDataSetChanged. Subclasses
 * supply getView and may use the inflater obtained from the context.
 */
package ru.weltelor.android.auto.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSelectableAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected LayoutInflater inflater;
    protected List<Integer> selected;

    protected BaseSelectableAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selected = new ArrayList();
        this.items = new ArrayList();
    }

    public final void replaceItems(Collection<T> collection) {
        this.items.clear();
        addItems(collection);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * Boxing with Integer.valueOf makes remove(Object) delete the stored value rather than the
     * element at index i.
     */
    public final void toggleSelection(int i) {
        if (this.selected.contains(Integer.valueOf(i))) {
            this.selected.remove(Integer.valueOf(i));
        } else {
            this.selected.add(Integer.valueOf(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so a caller's changes alter the selection without triggering a
     * refresh.
     */
    public final List<Integer> getSelected() {
        return this.selected;
    }

    /**
     * Returns items in the order they were toggled on, skipping indices at or beyond the current
     * count.
     */
    public final List<T> getSelectedItems() {
        List<T> list = new ArrayList<>();
        for (Integer num : this.selected) {
            int intValue = num.intValue();
            if (intValue < getCount()) {
                list.add(getItem(intValue));
            }
        }
        return list;
    }

    public final Map<Integer, T> getSelectedItemMap() {
        Map<Integer, T> map = new HashMap<>();
        for (Integer num : this.selected) {
            int intValue = num.intValue();
            if (intValue < getCount()) {
                map.put(Integer.valueOf(intValue), getItem(intValue));
            }
        }
        return map;
    }

    public final boolean isSelected(int i) {
        return this.selected.contains(Integer.valueOf(i));
    }

    /**
     * Appending also clears the selection, because all changes to the item list go through this
     * method.
     */
    public final void addItems(Collection<T> collection) {
        this.selected.clear();
        this.items.addAll(collection);
        notifyDataSetChanged();
    }

    public final void clearSelection() {
        this.selected.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        this.selected.clear();
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int i) {
        return this.items.get(i);
    }
}
