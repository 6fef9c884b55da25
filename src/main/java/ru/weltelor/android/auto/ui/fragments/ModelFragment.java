/*
 * Lets the user pick one car model, or several, of a given brand from a searchable list that a
 * BrandsLoader fetches for a rubric and subrubric. The arguments set the mode, the brand key and
 * the start keys; mode 2 turns on multi-selection with accept and clear buttons. Loaded brands
 * fill allModels, which the adapter shows with chosen models pinned on top and which the search
 * view filters. chosenModels is shared by the adapter, the click listeners and the query listener,
 * and is saved with the query across recreation. Choices reach the host activity only if it
 * implements ModelSelectionListener.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.model.objects.Brand;
import ru.weltelor.android.auto.model.objects.Brands;
import ru.weltelor.android.auto.model.objects.Model;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.app.format.TextFormatter;
import ru.weltelor.android.auto.ui.SearchViewFixer;
import ru.weltelor.android.auto.ui.loaders.BrandsLoader;
import ru.weltelor.android.auto.ui.views.NonErasableSearchView;
import ru.weltelor.android.utils.library.view.EmptyView;
import ru.weltelor.android.utils.library.view.ViewUtils;

public final class ModelFragment extends Fragment {
	/**
	 * Shows the empty, progress or error state; it is the list's empty view, so it is visible only
	 * while the adapter holds no items.
	 */
	EmptyView emptyView;
	View.OnClickListener retryListener;
	/**
	 * Last accepted search text; it is saved across recreation and reapplied once brands load.
	 */
	private String            searchQuery   = "";
	private String            rubric        = "";
	private String            subrubric		= "";
	/**
	 * Key used to pick this brand out of the loaded brand map.
	 */
	private String            brand         = "";
	private boolean           important     = false;
    protected int mode;
    /**
     * Stays null until brands load, and that is how onLoadFinished, onCreateView,
     * onSaveInstanceState and the query listener tell whether data is present.
     */
    protected ArrayList<Model> allModels     = null;
    protected ArrayList<Model> chosenModels  = null;
    /**
     * Model keys preselected in mode 2; set to null once they have been merged into chosenModels.
     */
    protected List<String> startValues = null;

	private ModelSelectionListener listener;
	private ModelAdapter           adapter;

	/**
	 * The bundle keys match those read in onCreate; bid is the brand key and mode 2 selects
	 * multi-selection.
	 */
	public static ModelFragment newInstance(String rubric, String subrubric, boolean important, int mode, String bid, ArrayList<String> startValues) {
		Bundle args = new Bundle();
		args.putString("rubric", rubric);
        args.putString("subrubric", subrubric);
		args.putBoolean("important", important);
        args.putInt("Mode", mode);
        args.putString("brand", bid);
        args.putStringArrayList("StartValues", startValues);
		ModelFragment f = new ModelFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// If the host does not implement the listener, selections are never reported.
		if (getActivity() instanceof ModelSelectionListener) {
			listener = (ModelSelectionListener) getActivity();
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        chosenModels = new ArrayList<>();
        important = getArguments().getBoolean("important");
        rubric = getArguments().getString("rubric");
        subrubric = getArguments().getString("subrubric");
        brand = getArguments().getString("brand");
        mode = getArguments().getInt("Mode");
        startValues = getArguments().getStringArrayList("StartValues");

	    retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadModels(true);
            }
        };

        // A restored chosen list replaces the empty one, so selections survive recreation. Start
        // values are appended when brands load, unless the restored list already holds them.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("query");
            chosenModels = savedInstanceState.getParcelableArrayList("chosen");
            if (savedInstanceState.getBoolean("startApplied")) {
                startValues = null;
            }
        }
	    setHasOptionsMenu(true);
    }

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_models, container, false);
		emptyView = (EmptyView) view.findViewById(R.id.empty);
		showEmptyState();

		// isSelectMode can be used here because onCreate has already read mode.
		adapter = new ModelAdapter(getContext(), isSelectMode());
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setEmptyView(emptyView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ItemClickListener());
		list.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.basic_light_gray)));
		list.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));

		View btns = view.findViewById(R.id.buttons);
		btns.setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);

        Button accept = (Button) view.findViewById(R.id.btn_accept);
        Button clear = (Button) view.findViewById(R.id.btn_clear);
        accept.setOnClickListener(new AcceptClickListener());
        clear.setOnClickListener(new ClearClickListener());

        // When the view is rebuilt after models have loaded, they are shown directly, because
        // onLoadFinished ignores results once allModels is set.
        if (allModels != null) {
            showModels(allModels);
        }
        return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.title_model);
		// initLoader reuses an existing loader with id 1 and delivers its last result again, while
		// the retry path uses restartLoader to force a fresh load.
		loadModels(false);
	}

	@Override
	public void onDetach() {
		// Cleared so that later selections are not sent to an activity that is gone.
		listener = null;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("query", searchQuery);
        outState.putParcelableArrayList("chosen", chosenModels);
        // A non-null allModels means start values were already merged into the saved chosen list.
        outState.putBoolean("startApplied", allModels != null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		Context context = toolbar.getThemedContext();
		// Built with the toolbar's themed context so it matches the action bar styling.
		SearchView sv = new NonErasableSearchView(context);
		sv.setQueryHint(getString(R.string.model_hint));
		sv.setQuery(searchQuery, false);
		sv.setOnQueryTextListener(new QueryTextListener());

		SearchViewFixer.fixSearchView(sv);

		MenuItem searchItem = menu.add(0, 1, 0, R.string.model_hint)
				.setIcon(R.drawable.ic_search_white_24dp);
		MenuItemCompat.setActionView(searchItem, sv);
		MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// Expanded at once so the search field is open on entry; collapsing it finishes the
		// activity through ActionExpandListener.
		MenuItemCompat.expandActionView(searchItem);
		MenuItemCompat.setOnActionExpandListener(searchItem, new ActionExpandListener());

		// The reset item is offered only in single mode and only when the choice is not marked
		// important.
		if (!important && !isSelectMode()) {
			// This item shares id 1 with the search item, so both reach case 1 in
			// onOptionsItemSelected.
			MenuItem item = menu.add(0, 1, 0, R.string.model_default)
					.setIcon(R.drawable.ic_cancel_white_24dp);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case 1:
                // an empty model stands for the default choice
                chosenModels.clear();
                // In single mode the listener then receives this blank Model as the first element.
                chosenModels.add(new Model());
                notifySelectionChanged();
                return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Models keep the insertion order of the brand's LinkedHashMap. In mode 2 each start key is
     * looked up and appended, so for start keys [a, b] the matching models join chosenModels and
     * are listed first.
     */
    public void onBrandsLoaded(Map<String, Brand> brands) {
        LinkedHashMap<String, Model> models = brands.get(brand).items;
        allModels = new ArrayList<>(models.values());

        if (isSelectMode() && startValues != null && startValues.size() > 0) {
            for (String key : startValues) {
                chosenModels.add(models.get(key));
            }
        }

        showModels(allModels);
        // A query restored from saved state is applied again so the list matches the search field.
        if (searchQuery.length() > 0) {
            filterModels(searchQuery);
        }
    }

    private void showModels(List<Model> models) {
        // Passes an empty query, which clears any highlighting left over from filtering.
        showEmptyState();
        adapter.updateItems(models, "");
    }

    private void showEmptyState() {
		emptyView.showEmpty(getString(R.string.empty));
	}

    /**
     * Without a connection, no load starts and the error state offers a retry that restarts the
     * loader.
     */
    private void loadModels(boolean restart) {
        if (App.getNetworkChecker().checkConnection(false)) {
            emptyView.showProgress("");
            if (restart) {
                getLoaderManager().restartLoader(1, null, new BrandsLoaderCallbacks());
            } else {
                getLoaderManager().initLoader(1, null, new BrandsLoaderCallbacks());
            }
        } else {
            emptyView.showError(getString(R.string.error_connection),
                    getString(R.string.error_button), retryListener);
        }
    }

    private void filterModels(String q) {
        // Called only once allModels is set. The Filter does its matching off the UI thread and
        // publishes on it, so the list updates a moment later.
        if (allModels.size() > 0) {
            adapter.getFilter().filter(q);
        }
    }

	/**
	 * Mode 2 reports the whole list; otherwise the first chosen model is reported, or null if
	 * none.
	 */
	private void notifySelectionChanged() {
        if (listener != null) {
            if (isSelectMode()) {
                listener.onModelsChosen(chosenModels);
            } else {
                Model m = null;
                if (chosenModels.size() > 0) {
                    m = chosenModels.get(0);
                }
                listener.onModelChosen(m);
            }
        }
	}

	private boolean isSelectMode() { return mode == 2; }

	public interface ModelSelectionListener {
		void onModelChosen(Model model);
        void onModelsChosen(List<Model> models);
	}

	private final class BrandsLoaderCallbacks
			implements LoaderManager.LoaderCallbacks<Pair<Long, Brands>> {

		@Override
		public Loader<Pair<Long, Brands>> onCreateLoader(int id, Bundle args) {
			return new BrandsLoader(getActivity(), rubric, subrubric, "ModelFragment");
		}

		@Override
        public void onLoadFinished(Loader<Pair<Long, Brands>> loader, Pair<Long, Brands> result) {
            // Results that arrive after models have loaded are ignored, so a redelivered result
            // cannot append start values twice or reset the list; a null result is ignored too.
            if (allModels == null && result != null) {
                long ftime = result.first;
                // A non-zero first value with no Brands counts as a failed load and offers a
                // retry; any other pair is taken as data.
                if (ftime != 0 && result.second == null) {
                    emptyView.showError(getString(R.string.fc_load_brands_failed),
                            getString(R.string.error_button), retryListener);
                } else {
                    onBrandsLoaded(result.second.items);
                }
            }
		}

		@Override
		public void onLoaderReset(Loader<Pair<Long, Brands>> loader) {
		}
	}

	private final class AcceptClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            notifySelectionChanged();
        }
    }

	private final class ClearClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only clears and redraws; the listener hears nothing until accept is pressed.
            chosenModels.clear();
            adapter.notifyDataSetChanged();
        }
    }

	private final class ModelAdapter extends BaseAdapter implements Filterable {
		List<Model> items;
        private Context context;
		private LayoutInflater inflater;
		private String filterQuery = "";
		private int defaultBackground;
        private boolean checkable;

		private ModelAdapter(Context context, boolean checkable) {
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = new ArrayList<>();
            this.checkable = checkable;

            Resources.Theme theme = context.getTheme();
            TypedValue outValue = new TypedValue();
            // If the attribute does not resolve, defaultBackground stays 0 and getView leaves the
            // row background unchanged.
            if (theme.resolveAttribute(android.support.design.R.attr.selectableItemBackground, outValue, true)) {
                defaultBackground = outValue.resourceId;
            }
		}

		// chosen models go first, followed by the remaining ones
		public void updateItems(List<Model> items, String query) {
            // The list is copied so that removeAll leaves the caller's list untouched. Chosen
            // models stay on top even when they do not match the filter: for items [A, B, C] with
            // B chosen, the result is [B, A, C].
            ArrayList<Model> allItems = new ArrayList<>(items);
            allItems.removeAll(chosenModels);

			this.items.clear();
            this.items.addAll(chosenModels);
            this.items.addAll(allItems);
			// getView highlights this query inside the titles of unchosen rows.
			this.filterQuery = query;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public Model getModel(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int i) {
			return getModel(i);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids do not stay stable across updates.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ItemViewHolder holder;
			// Rows are reused through a tag-held holder to avoid repeated findViewById calls.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_model, parent, false);
				holder = new ItemViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.model_main);
                holder.checkBox = (CheckBox) view.findViewById(R.id.model_checkbox);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ItemViewHolder) view.getTag();
			}

			Model item = getModel(position);
            // Chosen titles are shown plain; the others get the current query highlighted in the
            // selection colour.
            if (!chosenModels.contains(item)) {
                int selectionColor = ContextCompat.getColor(getContext(), R.color.basic_text_selection);
                holder.nameView.setText(TextFormatter.highlight(item.title, filterQuery, selectionColor));
            } else {
                holder.nameView.setText(item.title);
            }

			if (checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                boolean selected = chosenModels.contains(item);
                holder.checkBox.setChecked(selected);

                // A checked row gets the checked drawable; an unchecked one goes back to the
                // theme's selectable background.
                int bgId = selected ? R.drawable.item_checked: defaultBackground;

                if (bgId > 0) {
                    ViewUtils.setBackground(view, ContextCompat.getDrawable(context, bgId));
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
			return view;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence charSequence) {
					FilterResults result = new FilterResults();
					ArrayList<Model> values = new ArrayList<>();
					ArrayList<Model> secondary = new ArrayList<>();
					// Matching ignores case. For the query "co", "Corolla" matches by prefix and
					// "Accord" by containment, giving [Corolla, Accord], while "Camry" is dropped.
					String query = charSequence.toString().toLowerCase();
					// titles starting with the query come before those merely containing it
					for (Model m : allModels) {
						String title = m.title.toLowerCase();
						if (title.startsWith(query)) {
							values.add(m);
						} else if (title.contains(query)) {
							secondary.add(m);
						}
					}
					values.addAll(secondary);
					result.count = values.size();
					result.values = values;
					return result;
				}

				@Override
				protected void publishResults(CharSequence charSequence, FilterResults results) {
					// updateItems then puts chosen models in front of the filtered results and
					// stores the lowered query for highlighting.
					updateItems((List<Model>) results.values,
							charSequence.toString().toLowerCase());
				}
			};
		}
		
		private final class ItemViewHolder {
			TextView nameView;
            CheckBox checkBox;
		}
	}


	private final class QueryTextListener implements SearchView.OnQueryTextListener {

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning false leaves the submit to the search view's default handling.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
            // text equal to the last chosen model's title is ignored
            boolean clearDog = chosenModels.size() > 0 && chosenModels.get(chosenModels.size() - 1).title.equals(newText);

            if (!clearDog) {
                if (allModels != null) {
                    // Empty text restores the full list directly instead of running the filter.
                    boolean clear = newText.length() == 0;
                    if (clear) {
                        showModels(allModels);
                    } else {
                        filterModels(newText);
                    }
                }
                // The query is stored even before models load, so onBrandsLoaded can apply it.
                searchQuery = newText;
            }
            return true;
        }
	}

	private final class ActionExpandListener
			implements MenuItemCompat.OnActionExpandListener {

		@Override
		public boolean onMenuItemActionExpand(MenuItem item) {
			return true;
		}

		@Override
		public boolean onMenuItemActionCollapse(MenuItem item) {
			// Collapsing the search field closes the activity, and returning false keeps the item
			// from collapsing.
			getActivity().supportFinishAfterTransition();
			return false;
		}
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (isSelectMode()) {
                Model model = adapter.getModel(position);
                if (!chosenModels.contains(model)) {
                    chosenModels.add(model);
                } else {
                    chosenModels.remove(model);
                    // A model that is unchecked and no longer matches the query is dropped from
                    // the visible rows. With the query "cam", unchecking a pinned "Corolla"
                    // removes it, because "corolla" does not contain "cam".
                    if (!model.title.toLowerCase().contains(searchQuery.toLowerCase())) {
                        adapter.items.remove(model);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // The clicked model is appended and reported at once; notifySelectionChanged
                // reports the first element of chosenModels.
                chosenModels.add(adapter.getModel(position));
                notifySelectionChanged();
            }
		}
	}
}
