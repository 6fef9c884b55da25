/*
 * Builds a two-level rubric list for a ListView from a flat map of titles to counts. loadRubrics
 * groups the entries by the first part of each SplitTitle, keeping the map's order. It then
 * flattens the groups into one row list and records the position where each group starts. Those
 * start positions decide each row's type, and each type is inflated from its own layout and
 * recycled through a view holder. Display text comes from the catalog dictionary, not from the
 * keys.
 */
package ru.weltelor.android.auto.ui.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.model.objects.SplitTitle;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;

public final class RubricAdapter extends BaseAdapter {

  private static final int TYPE_RUBRIC_WITHOUT_SUBRUBRICS = 0;
  private static final int TYPE_RUBRIC_WITH_SUBRUBRICS = 1;
  private static final int TYPE_SUBRUBRIC = 2;
  private static final int VIEW_TYPE_COUNT = 3;

  private LayoutInflater mInflater;
  /**
   * Index in mItems of the first row of each group. It is checked with contains, so each lookup
   * scans the whole list.
   */
  private ArrayList<Integer> mHeaderPositions;
  /**
   * Flat rows in display order, each holding a title pair and its count.
   */
  private ArrayList<Pair<SplitTitle, Long>> mItems;

  ///////////////////////////////////////////////////////////////////////////////////////////////////////
  // CONSTRUCTOR AND METHODS
  ///////////////////////////////////////////////////////////////////////////////////////////////////////

  public RubricAdapter(Context context) {
    // Starts empty, so getCount is 0 until loadRubrics is called with data.
    this(context, new LinkedHashMap<String, Long>());
  }

  private RubricAdapter(Context context, Map<String, Long> data) {
    super();
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    loadRubrics(data);
  }

  /**
   * Rebuilds both lists from scratch, so each call replaces the previous content. Example: entries
   * that split into (A, x) with 5, (A, y) with 3 and (B, "") with 7 give the rows (A, "") 0, (A,
   * x) 5, (A, y) 3, (B, "") 7, with header positions 0 and 3.
   */
  public void loadRubrics(Map<String, Long> apiResponse) {
    mItems = new ArrayList<Pair<SplitTitle, Long>>();
    mHeaderPositions = new ArrayList<Integer>();

    LinkedHashMap<String, LinkedHashMap<SplitTitle, Long>> tree = groupByRubric(apiResponse);
    for (String tmpRubric : tree.keySet()) {
      boolean firstRubric = true;
      LinkedHashMap<SplitTitle, Long> rubric = tree.get(tmpRubric);
      for (Map.Entry<SplitTitle, Long> tmpSubrubric : rubric.entrySet()) {
        // Only the first row of each group is recorded. When the group has subrubrics, that row is
        // the placeholder rubric row.
        if (firstRubric) {
          mHeaderPositions.add(mItems.size());
          firstRubric = false;
        }
        mItems.add(new Pair<SplitTitle, Long>(tmpSubrubric.getKey(), tmpSubrubric.getValue()));
      }
    }

    notifyDataSetChanged();
  }

  /**
   * The LinkedHashMaps keep rubrics, and the rows inside each rubric, in first-seen order.
   */
  private static LinkedHashMap<String, LinkedHashMap<SplitTitle, Long>> groupByRubric(
    Map<String, Long> data) {

    LinkedHashMap<String, LinkedHashMap<SplitTitle, Long>> linkedHashMap =
      new LinkedHashMap<String, LinkedHashMap<SplitTitle, Long>>();

    for (Map.Entry<String, Long> tmpEntry : data.entrySet()) {
      String title = tmpEntry.getKey();
      SplitTitle splitTitle = new SplitTitle(title);
      String rubric = splitTitle.first;
      if (!linkedHashMap.containsKey(rubric)) {
        linkedHashMap.put(rubric, new LinkedHashMap<SplitTitle, Long>());

        // Добавляем рубрику, если она имеет подрубрики
        if (!TextUtils.isEmpty(splitTitle.second)) {
          // The placeholder row for the rubric itself has an empty second part and a count of 0,
          // and it goes before the group's first subrubric. It is added only when the first entry
          // seen for a rubric has a non-empty second part.
          SplitTitle rubricTitle = new SplitTitle(splitTitle.first, "");
          linkedHashMap.get(rubric).put(rubricTitle, 0L);
        }
      }
      linkedHashMap.get(rubric).put(splitTitle, tmpEntry.getValue());
    }

    return linkedHashMap;
  }

  @Override
  public int getItemViewType(int position) {
    int type;

    // Headers are split by their count. A count above zero uses the counter layout, while zero,
    // which every placeholder row has, uses the plain header layout. Every other row is a
    // subrubric.
    if (mHeaderPositions.contains(position)) {
      long id = getPair(position).second;
      type = (id > 0) ? TYPE_RUBRIC_WITH_SUBRUBRICS : TYPE_RUBRIC_WITHOUT_SUBRUBRICS;
    } else {
      type = TYPE_SUBRUBRIC;
    }

    return type;
  }

  @Override
  public int getViewTypeCount() {
    // Must match the number of types getItemViewType can return, so that ListView only hands back
    // a convertView of the same type.
    return VIEW_TYPE_COUNT;
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public Object getItem(int position) {
    return getPair(position);
  }

  public Pair<SplitTitle, Long> getPair(int position) {
    return mItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, so ids change whenever loadRubrics rebuilds the list.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View res;
    ItemHolder holder;
    switch (getItemViewType(position)) {
      case TYPE_RUBRIC_WITHOUT_SUBRUBRICS:
        if (convertView == null) {
          res = mInflater.inflate(R.layout.item_rubric_header, parent, false);
          holder = new ItemHolder();
          holder.titleView = (TextView) res.findViewById(android.support.design.R.id.title);
          res.setOnClickListener(null);
          res.setTag(holder);
        } else {
          res = convertView;
          holder = (ItemHolder) res.getTag();
        }

        Pair<SplitTitle, Long> rubricItem = getPair(position);
        holder.titleView.setText(getTitle(rubricItem.first));
        break;

      case TYPE_RUBRIC_WITH_SUBRUBRICS:
        if (convertView == null) {
          res = mInflater.inflate(R.layout.item_rubric_counter, parent, false);
          holder = new ItemHolder();
          holder.titleView = (TextView) res.findViewById(android.support.design.R.id.title);
          holder.countView = (TextView) res.findViewById(R.id.count);
          res.setTag(holder);
        } else {
          res = convertView;
          holder = (ItemHolder) res.getTag();
        }

        Pair<SplitTitle, Long> pair = getPair(position);
        holder.titleView.setText(getTitle(pair.first));
        // INVISIBLE rather than GONE keeps the count's space in the row when the count is zero.
        holder.countView.setVisibility(pair.second != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.countView.setText(String.valueOf(pair.second));
        break;

      case TYPE_SUBRUBRIC:
        if (convertView == null) {
          res = mInflater.inflate(R.layout.item_subrubric, parent, false);
          holder = new ItemHolder();
          holder.titleView = (TextView) res.findViewById(android.support.design.R.id.title);
          holder.countView = (TextView) res.findViewById(R.id.count);
          res.setTag(holder);
        } else {
          res = convertView;
          holder = (ItemHolder) res.getTag();
        }

        Pair<SplitTitle, Long> item = getPair(position);
        holder.titleView.setText(getTitle(item.first));
        holder.countView.setVisibility(item.second != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.countView.setText(String.valueOf(item.second));
        break;
      default:
        // Unreachable as long as getItemViewType returns only the three listed types.
        throw new IllegalArgumentException("RubricAdapter: Unknown type of view");
    }

    return res;
  }

  /**
   * Looks up the display text for a rubric and subrubric pair. An IllegalArgumentException from
   * the dictionary is reported to analytics and yields an empty title, so the row still renders.
   */
  private static String getTitle(SplitTitle st) {
    String result;
    try {
      result = App.getCatalogDictionary().getSubrubricTitle(st.first, st.second);
    } catch (IllegalArgumentException e) {
      Analytics.getInstance().track(new AnalyticsEvent("RubricAdapter illegal argument")
        .putParam("rubric", st.first)
        .putParam("subrubric", st.second));
      result = "";
    }
    return result;
  }

  /**
   * Cached child views, stored as the row's tag. countView stays null for the plain header layout.
   */
  static final class ItemHolder {

    public TextView titleView;
    public TextView countView;
  }

}
