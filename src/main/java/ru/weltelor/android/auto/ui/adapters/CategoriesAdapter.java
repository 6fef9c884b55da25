/*
 * Turns a list of Stat records into grouped rows for a ListView. Stats accepted by the StatMapper
 * are bucketed by the first path segment of their rubric. A bucket with several entries becomes a
 * header row followed by its items, and a lone entry without a second segment moves to the end as
 * a counter row. getItemViewType tells the three row kinds apart by runtime class, and getView
 * binds the matching layout, resolving titles through the catalog dictionary.
 */
package ru.weltelor.android.auto.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.model.objects.Stat;
import ru.weltelor.android.auto.r74.R;

public final class CategoriesAdapter extends BaseAdapter {
    private Context context;
    private StatMapper mapper;
    protected List<Item> items;

    /**
     * accept filters the stats, and toItem builds the row whose title is later resolved as a
     * catalog path.
     */
    public interface StatMapper {
        boolean accept(Stat stat);

        Item toItem(Stat stat);
    }

    /**
     * Marks a group heading whose title is the bucket key; its counts are zero and are never
     * displayed.
     */
    private static final class HeaderItem extends Item {
        private HeaderItem(String title) {
            super(title, 0, 0);
        }
    }

    /**
     * Copies a lone item so that getItemViewType can give it the separate counter layout.
     */
    private static final class CounterItem extends Item {
        private CounterItem(Item item) {
            super(item.title, item.value, item.total);
        }
    }

    public CategoriesAdapter(Context context, StatMapper mapper) {
        this.context = context;
        this.mapper = mapper;
        this.items = new ArrayList();
    }

    public final List<Item> getItems() {
        return this.items;
    }

    /**
     * A row's catalog path together with the value and total that formatCounter displays.
     */
    public static class Item {
        public String title;
        long total;
        long value;

        public Item(String title, long value, long total) {
            this.title = "";
            this.title = title;
            this.value = value;
            this.total = total;
        }
    }

    /**
     * The LinkedHashMap keeps buckets in the order they first appear in the input. For example,
     * accepted stats falling into buckets A, B, A yield header A and both A items. B's item then
     * follows as a counter row if its title has no second segment, or as header B plus its item
     * otherwise.
     */
    public final void setStats(List<Stat> list) {
        this.items.clear();
        LinkedHashMap<String, List<Item>> groups = new LinkedHashMap<>();
        for (Stat stat : list) {
            if (this.mapper.accept(stat)) {
                String firstPathSegment = CatalogDictionary.firstPathSegment(stat.rubric);
                if (!groups.containsKey(firstPathSegment)) {
                    groups.put(firstPathSegment, new ArrayList<>());
                }
                groups.get(firstPathSegment).add(this.mapper.toItem(stat));
            }
        }
        // Single entries without a second path segment go to the end, without a header
        ArrayList singles = new ArrayList();
        for (String key : groups.keySet()) {
            List<Item> group = groups.get(key);
            // A bucket is created only when an item is added to it, so get(0) always finds an
            // element.
            if (group.size() <= 1 && TextUtils.isEmpty(CatalogDictionary.secondPathSegment(group.get(0).title))) {
                singles.add(new CounterItem(group.get(0)));
            } else {
                this.items.add(new HeaderItem(key));
                this.items.addAll(group);
            }
        }
        this.items.addAll(singles);
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        public TextView countView;
        public TextView titleView;
    }

    @Override
    public final int getItemViewType(int i) {
        Item item = (Item) this.items.get(i);
        if (item instanceof HeaderItem) {
            return 1;
        }
        return item instanceof CounterItem ? 2 : 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        switch (getItemViewType(i)) {
            case 0:
                if (view == null) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.item_category, viewGroup, false);
                    viewHolder = new ViewHolder();
                    viewHolder.titleView = (TextView) view.findViewById(android.support.design.R.id.title);
                    viewHolder.countView = (TextView) view.findViewById(R.id.count);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                Item item = (Item) getItem(i);
                viewHolder.titleView.setText(App.getCatalogDictionary().getTitleByPath(item.title));
                viewHolder.countView.setText(formatCounter(item.value, item.total));
                break;
            case 1:
                if (view == null) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.item_rubric_header, viewGroup, false);
                    viewHolder = new ViewHolder();
                    viewHolder.titleView = (TextView) view.findViewById(android.support.design.R.id.title);
                    // Setting a listener, even a null one, marks the header clickable, so the
                    // header takes its own touches and is not reported as a list item click.
                    view.setOnClickListener(null);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                Item item2 = (HeaderItem) getItem(i);
                viewHolder.titleView.setText(App.getCatalogDictionary().getTitleByPath(item2.title));
                break;
            case 2:
                if (view == null) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.item_category_counter, viewGroup, false);
                    viewHolder = new ViewHolder();
                    viewHolder.titleView = (TextView) view.findViewById(android.support.design.R.id.title);
                    viewHolder.countView = (TextView) view.findViewById(R.id.count);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                Item item3 = (Item) getItem(i);
                viewHolder.titleView.setText(App.getCatalogDictionary().getTitleByPath(item3.title));
                viewHolder.countView.setText(formatCounter(item3.value, item3.total));
                break;
            default:
                throw new IllegalArgumentException("CategoriesAdapter: Unknown type of view");
        }
        return view;
    }

    /**
     * A zero value shows only the total; otherwise the text is value/total, with the value
     * coloured green when positive. For example, (3, 10) gives "3/10" with the "3" green, (0, 10)
     * gives "10", and (-2, 10) gives "-2/10" with no colour.
     */
    private Spannable formatCounter(long value, long total) {
        Spannable spannable;
        if (value == 0) {
            spannable = new SpannableString(String.valueOf(total));
        } else {
            String valueText = String.valueOf(value);
            String totalText = String.valueOf(total);
            spannable = new SpannableString(valueText + "/" + totalText);
            int length = valueText.length();
            if (value > 0) {
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color
                        .basic_green)), 0, length, 18);
            }
        }
        return spannable;
    }
}
