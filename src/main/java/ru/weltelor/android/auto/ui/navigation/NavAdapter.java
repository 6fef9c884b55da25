/*
 * Feeds the side menu's list view from a list of NavItem: headings and items get separate layouts
 * and view types, headings cannot be clicked, and the item at selectedPosition gets a light gray
 * background. The owner sets items, selectedPosition and mainMenuShown directly, and a list view
 * redraws only after notifyDataSetChanged.
 */
package ru.weltelor.android.auto.ui.navigation;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.auto.r74.R;

/**
 * Пункты бокового меню. The selected position is marked only while the main menu is shown.
 */
public final class NavAdapter extends BaseAdapter {

    public List<NavItem> items = new ArrayList<>();
    /**
     * -1 marks no row, since positions start at 0.
     */
    public int selectedPosition = -1;
    public boolean mainMenuShown = true;

    private final LayoutInflater inflater;

    public NavAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public NavItem getNavItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getNavItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Headings and items never share a recycled view, and the TextView cast in getView relies
        // on that.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getNavItem(position).type == 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return getNavItem(position).type != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavItem item = getNavItem(position);
        if (item.type == 0) {
            // A heading binds no data, so a recycled one is returned as it is.
            return convertView != null ? convertView : inflater.inflate(R.layout.nav_heading, parent, false);
        }
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.nav_item, parent, false));
        view.setText(item.title);
        boolean selected = mainMenuShown && position == selectedPosition;
        // The background is set on both branches because a recycled row may still carry another
        // row's gray.
        view.setBackgroundColor(selected ? ContextCompat.getColor(view.getContext(), R.color.basic_light_gray) : Color.TRANSPARENT);
        return view;
    }
}
