/*
 * Shows a searchable list of colors and reports the tapped one, by map key and item, to the
 * hosting activity when it implements OnColorSelectedListener. The colors are loaded once in
 * onStart from the catalog dictionary: parts colors when the rubric is "parts", in any case, or
 * general colors otherwise, with an "any" entry under an empty key unless the fragment was created
 * as important. An always-expanded search view in the action bar narrows the list through the
 * adapter's Filter. The typed query is kept across saved state, so the list reopens filtered.
 * Collapsing the search view finishes the activity.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.format.TextFormatter;
import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.SearchViewFixer;
import ru.weltelor.android.auto.ui.views.NonErasableSearchView;
import ru.weltelor.android.utils.library.view.EmptyView;

public final class ColorFragment extends Fragment
{
	private ColorAdapter adapter;
	private OnColorSelectedListener listener;
	private String rubric = "";
	
	/**
	 * Insertion order here is the order the list shows when it is not filtered.
	 */
	protected LinkedHashMap<String, ColorItem> colors = null;
	protected ColorItem selectedItem = null;
	protected String selectedKey = null;	
	private String query = "";
	private boolean important = false;
	
	public static ColorFragment newInstance(final String rubric, final boolean important)
	{
		final ColorFragment fragment = new ColorFragment();
		final Bundle arguments = new Bundle();
		arguments.putString("rubric", rubric);
        arguments.putBoolean("important", important);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onAttach(final Context context)
	{
		super.onAttach(context);
		if (getActivity() instanceof OnColorSelectedListener)
		{
			listener = (OnColorSelectedListener)getActivity();
		}
	}
	
	@Override
	public void onDetach()
	{
		listener = null;
		super.onDetach();
	}
	
	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A fresh map is made per instance, and onStart fills it only while it is empty, so a
		// restart reloads nothing.
		colors = new LinkedHashMap<>();
		important = getArguments().getBoolean("important");
        rubric = getArguments().getString("rubric");
		if (savedInstanceState != null)
		{
			query = savedInstanceState.getString("query");
		}
		setHasOptionsMenu(true);
	}
	
	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
							 @Nullable final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.common_filterable_list, container, false);
		final EmptyView emptyView = (EmptyView)view.findViewById(R.id.empty);
		emptyView.setText(getString(R.string.empty));
		adapter = new ColorAdapter(getContext());
		final ListView listView = (ListView)view.findViewById(R.id.list);
        listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		
		listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.basic_light_gray)));
		listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.title_color);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		if (colors.size() == 0)
		{
			if (!important)
			{
				// This entry goes in first, so it stays at the top of the list. Its empty name
				// means getView sets no swatch color for it.
				colors.put("", new ColorItem(getString(R.string.color_any), ""));
			}
            // The rubric is lowercased before comparing, so "Parts" also picks the parts colors.
            if (rubric.toLowerCase().equals("parts"))
            {
                colors.putAll(App.getCatalogDictionary().getPartsColors());
            }
            else
            {
                colors.putAll(App.getCatalogDictionary().getColors());
            }
		}
		// A saved non-empty query is applied again as a filter; otherwise the full list is shown.
		if (query.length() == 0)
		{
			showAll();
		}
		else if (query.length() > 0)
		{
			applyFilter(query);
		}
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("query", query);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		// The search view uses the action bar's themed context. The restored query is set without
		// submitting it.
		final Context context = ((AppCompatActivity)getActivity()).getSupportActionBar().getThemedContext();
		final SearchView searchView = new NonErasableSearchView(context);
		searchView.setQueryHint(getString(R.string.color_hint));
		searchView.setQuery(query, false);
		searchView.setOnQueryTextListener(new QueryListener());
		SearchViewFixer.fixSearchView(searchView);
		final MenuItem search = menu.add(Menu.NONE, 1, Menu.NONE, R.string.color_hint)
								.setIcon(R.drawable.ic_search_white_24dp);
		MenuItemCompat.setActionView(search, searchView);
		MenuItemCompat.setShowAsAction(search, MenuItem.SHOW_AS_ACTION_ALWAYS | 
								MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// The view opens expanded at once, and collapsing it finishes the activity through
		// ActionExpandListener.
		MenuItemCompat.expandActionView(search);
		MenuItemCompat.setOnActionExpandListener(search, new ActionExpandListener());
	}
	
	private void showAll()
	{
		// Replaces the adapter's lists with every color and clears the highlight query.
		adapter.add(colors);
	}
	
	private void applyFilter(final String query)
	{
		// Android's Filter runs performFiltering on a worker thread and publishResults on the UI
		// thread, so the list changes asynchronously.
		adapter.getFilter().filter(query);
	}

	public interface OnColorSelectedListener
	{
		void onColorSelected(String key, ColorItem colorItem);
	}

	// adapter
	private final class ColorAdapter extends BaseAdapter implements Filterable
	{
		/**
		 * Items and keys are parallel lists: both are built from the same map's values() and
		 * keySet(), which iterate in the same order, so index i refers to one entry.
		 */
		protected List<ColorItem> items;
		protected List<String> keys;
		private LayoutInflater inflater;
		/**
		 * The lowercased text to highlight in names, separate from the fragment's own query field.
		 */
		String query = "";

		private ColorAdapter(final Context context)
		{
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = new ArrayList<>();
			keys = new ArrayList<>();
		}
		
		private void add(final Map<String, ColorItem> items)
		{
			this.items = new ArrayList<>(items.values());
			this.keys = new ArrayList<>(items.keySet());
			query = "";
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		public ColorItem getColorItem(final int position)
		{
			return items.get(position);
		}

		@Override
		public Object getItem(final int position)
		{
			return getColorItem(position);
		}

		@Override
		public long getItemId(final int arg0)
		{
			return arg0;
		}

		public String getColorKey(final int position)
		{
			return keys.get(position);
		}

		@Override
		public View getView(final int arg0, View arg1, final ViewGroup arg2)
		{
			ViewHolder holder;
			if (arg1 == null)
			{
				arg1 = inflater.inflate(R.layout.item_color, arg2, false);
				holder = new ViewHolder();
				holder.nameView = (TextView)arg1.findViewById(R.id.color_name);
				holder.colorView = (ImageView)arg1.findViewById(R.id.color_view);
				arg1.setTag(holder);
			} else
			{
				holder = (ViewHolder)arg1.getTag();
			}
			final ColorItem item = getColorItem(arg0);
			// The code text is shown with the query highlighted. The swatch comes from the name
			// parsed by Color.parseColor, for example "#FF0000", and is skipped when the name is
			// empty.
			holder.nameView.setText(TextFormatter.highlight(item.code, query, ContextCompat.getColor(getContext(), R.color.basic_text_selection)));
			if (!TextUtils.isEmpty(item.name))
			{
				holder.colorView.setBackgroundColor(Color.parseColor(item.name));
			}
			return arg1;
		}

		@Override
		public Filter getFilter()
		{
			return new Filter()
			{
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(final CharSequence constraint, final FilterResults results)
				{
					// Both lists are replaced together to keep them aligned, and the lowercased
					// query is stored for highlighting.
					final Map<String, ColorItem> values = (Map<String, ColorItem>)results.values;
					final String aQuery = constraint.toString().toLowerCase();
					items = new ArrayList<>(values.values());
					keys = new ArrayList<>(values.keySet());
					query = aQuery;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(final CharSequence constraint)
				{
					// names starting with the query come first, then names only containing it
					final FilterResults results = new FilterResults();
					// Matching uses the lowercased code. For example, with Black, Blue and Sky
					// blue and the query "bl", the prefix map gets Black and Blue, the second map
					// gets Sky blue, and putAll appends it last. An empty query puts every color
					// in the prefix map.
					final LinkedHashMap<String, ColorItem> filteredColors = new LinkedHashMap<>();
					final LinkedHashMap<String, ColorItem> remainingColors = new LinkedHashMap<>();
					final String aQuery = constraint.toString().toLowerCase();
					final Iterator<Entry<String, ColorItem>> it = colors.entrySet().iterator();
					while (it.hasNext())
					{
						final Entry<String, ColorItem> pair = it.next();
						final String value = pair.getValue().code.toLowerCase();
						if (value.startsWith(aQuery))
						{
							filteredColors.put(pair.getKey(), pair.getValue());
						}
						else if (value.contains(aQuery))
						{
							remainingColors.put(pair.getKey(), pair.getValue());
						}
					}
					filteredColors.putAll(remainingColors);
					results.count = filteredColors.size();
					results.values = filteredColors;
					return results;
				}
			};
		}
		
		private final class ViewHolder
		{
			TextView nameView;
			ImageView colorView;
		}
	}
	
	private final class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long arg3)
		{
			// The key and item are read at the same position of the parallel lists.
			selectedItem = adapter.getColorItem(position);
			selectedKey = adapter.getColorKey(position);
			if (selectedItem == null && adapter.getCount() == 1)
			{
				selectedItem = adapter.getColorItem(0);
				selectedKey = adapter.getColorKey(0);
			}
			// Nothing is reported when the activity does not implement the listener.
			if (listener != null)
			{
				listener.onColorSelected(selectedKey, selectedItem);
			}
		}
	}
	
	private final class QueryListener implements SearchView.OnQueryTextListener
	{
		@Override
		public boolean onQueryTextSubmit(final String aQuery)
		{
			return false;
		}
		
		@Override
		public boolean onQueryTextChange(final String aQuery)
		{
			// Text equal to the selected item's code is ignored. Otherwise empty text restores the
			// full list and other text clears the selection and filters. Either way the text is
			// kept for onSaveInstanceState.
			if ((!(selectedItem != null && selectedItem.code.equals(aQuery))))
			{
				if (aQuery.length() == 0)
				{
					showAll();
				}
				else
				{
					selectedItem = null;
					applyFilter(aQuery);
				}
				query = aQuery;
			}
			return true;
		}
	}
	
	private final class ActionExpandListener implements MenuItemCompat.OnActionExpandListener
	{
		@Override
		public boolean onMenuItemActionExpand(final MenuItem aItem)
		{
			// Returning true lets the action view expand.
			return true;
		}

		@Override
		public boolean onMenuItemActionCollapse(final MenuItem aItem)
		{
			// Finishes the activity, then returns false so the menu item itself does not collapse.
			getActivity().supportFinishAfterTransition();
			return false;
		}
	}
}
