/*
 * Shows the brands of one rubric and subrubric in a list that is filtered live by a search field
 * in the action bar. BrandsLoader fetches the brands, and BrandsLoaderCallbacks keeps them in
 * allBrands. showBrands refills the adapter from allBrands and searchQuery whenever either
 * changes. EmptyView stands in for the list while it is loading, failed or empty. A tap reports
 * the brand to the host, and the extra menu item reports null.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.model.objects.Brand;
import ru.weltelor.android.auto.model.objects.Brands;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.SearchViewFixer;
import ru.weltelor.android.auto.ui.loaders.BrandsLoader;
import ru.weltelor.android.auto.ui.views.NonErasableSearchView;
import ru.weltelor.android.utils.library.view.EmptyView;

/**
 * Список марок рубрики с поиском по названию. A tapped brand goes to the host at once; when the
 * choice is not important, a menu item offers "any brand" (a null brand).
 */
public final class BrandFragment extends Fragment {

	/**
	 * The host activity must implement this interface, or no choice is delivered.
	 */
	public interface BrandSelectListener {
		void onBrandSelected(Brand brand);
	}

	/**
	 * Stays null when the host does not implement BrandSelectListener, so taps and the "any brand"
	 * item then do nothing.
	 */
	private BrandSelectListener listener;
	private EmptyView emptyView;
	private ArrayAdapter<Brand> adapter;
	private View.OnClickListener retryListener;

	private String rubric;
	private String subrubric;
	private boolean important;
	/**
	 * Saved and restored across recreation; it is applied to the list only once allBrands is
	 * loaded.
	 */
	private String searchQuery = "";
	/**
	 * Null until the first successful load; once set it is kept across view recreation, so a new
	 * view can be filled at once.
	 */
	private List<Brand> allBrands;

	public static BrandFragment newInstance(String rubric, String subrubric, boolean important) {
		// Kept in the arguments bundle, so the values come back when the framework recreates the
		// fragment.
		Bundle args = new Bundle();
		args.putString("rubric", rubric);
		args.putString("subrubric", subrubric);
		args.putBoolean("important", important);
		BrandFragment f = new BrandFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getActivity() instanceof BrandSelectListener) {
			listener = (BrandSelectListener) getActivity();
		}
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rubric = getArguments().getString("rubric");
		subrubric = getArguments().getString("subrubric");
		important = getArguments().getBoolean("important");
		if (savedInstanceState != null) {
			// The query is always written in onSaveInstanceState, so a restored state carries the
			// last typed text.
			searchQuery = savedInstanceState.getString("query");
		}
		retryListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry forces a new load with restartLoader instead of reusing a failed result.
				loadBrands(true);
			}
		};
		setHasOptionsMenu(true);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_filterable_list, container, false);
		emptyView = (EmptyView) view.findViewById(R.id.empty);
		// EmptyView is shown whenever the adapter is empty; it starts with the plain empty message
		// and loadBrands switches it to progress or error.
		emptyView.showEmpty(getString(R.string.empty));

		// The adapter gets its own list, so clear/addAll in showBrands never touch allBrands.
		adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<Brand>());
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setEmptyView(emptyView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onBrandSelected(adapter.getItem(position));
				}
			}
		});
		list.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.basic_light_gray)));
		list.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));

		// Refills the list from brands already loaded when the view is rebuilt, before any loader
		// result arrives.
		if (allBrands != null) {
			showBrands();
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.title_brand);
		// initLoader reuses a running or finished loader with id 1, so after recreation its result
		// is delivered again instead of loading anew.
		loadBrands(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("query", searchQuery);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Built with the action bar's themed context, so the field is styled like the bar it sits
		// in.
		SearchView sv = new NonErasableSearchView(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());
		sv.setQueryHint(getString(R.string.brand_hint));
		sv.setQuery(searchQuery, false);
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the default handling; filtering already happens
				// on every text change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				searchQuery = newText;
				if (allBrands != null) {
					showBrands();
				}
				return true;
			}
		});
		SearchViewFixer.fixSearchView(sv);

		MenuItem searchItem = menu.add(0, 1, 0, R.string.brand_hint).setIcon(R.drawable.ic_search_white_24dp);
		MenuItemCompat.setActionView(searchItem, sv);
		// Collapsed to the search icon and expanded into the field when tapped.
		MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// Item id 2, the "any brand" choice, exists only when picking a brand is not required.
		if (!important) {
			MenuItem item = menu.add(0, 2, 0, R.string.brand_default).setIcon(R.drawable.ic_cancel_white_24dp);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 2) {
			// "any brand" is reported as a null brand
			if (listener != null) {
				listener.onBrandSelected(null);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadBrands(boolean restart) {
		// When offline, an error with a retry button is shown and no loader is started.
		if (App.getNetworkChecker().checkConnection(false)) {
			emptyView.showProgress("");
			if (restart) {
				getLoaderManager().restartLoader(1, null, new BrandsLoaderCallbacks());
			} else {
				getLoaderManager().initLoader(1, null, new BrandsLoaderCallbacks());
			}
		} else {
			emptyView.showError(getString(R.string.error_connection), getString(R.string.error_button), retryListener);
		}
	}

	/**
	 * Brands whose title starts with the query come first, then those that only contain it.
	 */
	private void showBrands() {
		// Matching is case-insensitive; both sides are lowered with the default locale.
		String query = searchQuery.toLowerCase();
		List<Brand> first = new ArrayList<>();
		List<Brand> second = new ArrayList<>();
		// Example: with query "da" and brands Daewoo, Honda, BMW, Lada the list becomes Daewoo,
		// Honda, Lada; BMW is dropped, and order within each group follows allBrands.
		for (Brand brand : allBrands) {
			String title = brand.title.toLowerCase();
			if (title.startsWith(query)) {
				first.add(brand);
			} else if (title.contains(query)) {
				second.add(brand);
			}
		}
		first.addAll(second);
		// Resets the EmptyView from progress or error, so a filter with no matches shows the plain
		// empty message.
		emptyView.showEmpty(getString(R.string.empty));
		adapter.clear();
		adapter.addAll(first);
	}

	/**
	 * A new instance is made on each load call; all its callbacks act on the enclosing fragment's
	 * fields and views.
	 */
	private final class BrandsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Pair<Long, Brands>> {

		@Override
		public Loader<Pair<Long, Brands>> onCreateLoader(int id, Bundle args) {
			// The rubric and subrubric from the arguments pick the brands to load; the last
			// argument is a fixed tag string.
			return new BrandsLoader(getActivity(), rubric, subrubric, "BrandFragment");
		}

		@Override
		public void onLoadFinished(Loader<Pair<Long, Brands>> loader, Pair<Long, Brands> result) {
			if (result == null) {
				// A null result leaves the EmptyView as it was, for example still showing
				// progress.
				return;
			}
			// As in ModelFragment, a non-zero time without brands is a failed load.
			if (result.first != 0 && result.second == null) {
				emptyView.showError(getString(R.string.fc_load_brands_failed), getString(R.string.error_button), retryListener);
			} else {
				// The brands are copied from the map's values into a list, in the order the map
				// returns them.
				allBrands = new ArrayList<>(result.second.items.values());
				showBrands();
			}
		}

		@Override
		public void onLoaderReset(Loader<Pair<Long, Brands>> loader) {
		}
	}
}
