/*
 * Shows a list of favorite ads, or the results of a favorites search, and lets the user sort it,
 * page through it, refresh it and remove ads in bulk. Screen parameters come from arguments or
 * saved state in onCreate, and requestData hands them, plus the active sort built by buildParams,
 * to a FavListPresenter. The presenter answers through the FavListView callbacks (showPage,
 * showDetails, removeItems, onId and others), which update the adapter, empty view and refresh
 * spinner. Bulk removal moves through the action mode, the RemoveDialogHandler confirmation and
 * removeItems, guarded by the shared actionPending flag. On isSpecialDevice layouts the selected
 * row is also opened in the parent fragment.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.sort.SortController;
import ru.weltelor.android.auto.ui.SaveQueryDialog;
import ru.weltelor.android.auto.ui.StatusBarActionModeCallback;
import ru.weltelor.android.auto.ui.SwipeRefreshScrollListener;
import ru.weltelor.android.auto.ui.ToastNotifier;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;
import ru.weltelor.android.auto.model.objects.IdName;
import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.adapters.AdvShortAdapter;
import ru.weltelor.android.auto.ui.callbacks.AdvertisementClicks;
import ru.weltelor.android.auto.ui.callbacks.ListController;
import ru.weltelor.android.auto.ui.callbacks.ParamsCallbacks;
import ru.weltelor.android.auto.ui.presenter.FavListPresenter;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.views.ConfirmDialogBuilder;
import ru.weltelor.android.auto.ui.views.InfoView;
import ru.weltelor.android.utils.library.ViewAnimations;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;
import ru.weltelor.android.utils.library.view.EmptyView;
import ru.weltelor.android.utils.library.view.ListItemDecoration;

/**
 * Фрагмент с избранными объявлениями
 */

public class FavoritesFragment extends BaseFragment implements
	ListController.RefreshListener, FavListPresenter.FavListView {

	/**
	 * Base bit for the lifecycle flags: MODULE, MODULE << 1, << 2, << 3 and << 5 give 1, 2, 4, 8
	 * and 32. Each is set in one lifecycle callback and checked in its counterpart, so teardown
	 * runs only after setup ran.
	 */
	private static final int MODULE = 1;

	/**
	 * Stored under the "Type" key in arguments and saved state; isSearch compares against
	 * TYPE_SEARCH, which switches the title, menu items, info label and empty-state texts.
	 */
	public static final int TYPE_FAVORITES = 1;
	public static final int TYPE_SEARCH = 2;

	// ключи полей сортировки в SortController
	private static final int SORT_YEAR = 21;
	/**
	 * These values double as the ids of the sort submenu items, so onOptionsItemSelected can pass
	 * the clicked item id straight to SortController.toggleSort.
	 */
	private static final int SORT_DATE = 22;
	private static final int SORT_PRICE = 23;

	private FavoritesHost host;
	private AdvertisementClicks parentCallback;

	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private AdvShortAdapter adapter;
	private InfiniteScrollListener scrollListener;
	private InfoView infoView;
	private EmptyView emptyView;

	// диалоги
	private SaveQueryDialog queryHelper;
	private ProgressDialog progressDialog;
	private RemoveDialogHandler removeDialog;

	private ActionMode actionMode;
	private boolean selectAll;
	/**
	 * True from the moment a bulk removal is requested until its result or cancellation arrives;
	 * clearList, removeItems and showError act on it.
	 */
	private boolean actionPending = false;

	private FavListPresenter presenter;

	// Параметры
	private int type = TYPE_FAVORITES;
	private RubricParams rubric;
	private Params filterParams;
	private DescParams descParams;
	private SortController sortOrder;

	// состояние
	private AdvShort selectedAdv;
	/**
	 * False once a page shows the total has been reached; requestData and the infinite scroll
	 * listener only load while it is true. Every reset of the list sets it back to true.
	 */
	private boolean hasMore = true;
	/**
	 * Set after showDetails has applied a saved query's sort; requestData loads query details only
	 * while it is false.
	 */
	private boolean detailsLoaded = false;
	/**
	 * Title of the last first page received, used as the suggested name when saving the query.
	 */
	private String queryName = "";

	// callbacks
	private View.OnClickListener reloadListener;
	private View.OnClickListener backListener;

	public interface FavoritesHost extends ParamsCallbacks {
	}

	/**
	 * Uses the same keys as onSaveInstanceState and the read helpers, so onCreate and restoreState
	 * read arguments and saved state the same way. A null rubric leaves the key absent.
	 */
	public static Bundle createArgs(RubricParams rubric) {
		Bundle args = new Bundle();
		if (rubric != null) {
			args.putParcelable("RubricPath", rubric);
		}
		return args;
	}

	/**
	 * Adds the search type and filters on top of createArgs; null filters or descriptors leave
	 * their keys absent.
	 */
	public static Bundle createQueryArgs(RubricParams rubric,
										 Params params,
										 DescParams descParams) {
		Bundle args = createArgs(rubric);
		args.putInt("Type", TYPE_SEARCH);
		if (params != null) {
			args.putParcelable("FilterParams", params);
		}
		if (descParams != null) {
			args.putParcelable("DescParams", descParams);
		}
		return args;
	}

	private static RubricParams readRubricPath(Bundle args) {
		return args.getParcelable("RubricPath");
	}

	private static Params readFilterParams(Bundle args) {
		// Always returns a new Params object, filled from the stored one, so later code mutating
		// filterParams does not touch the bundle's copy.
		final Params p = new Params();
		p.addParams((Params) args.getParcelable("FilterParams"));
		return p;
	}

	private static DescParams readDescParams(Bundle args) {
		return args.getParcelable("DescParams");
	}

	private static AdvShort readSelectedAdv(Bundle args) {
		return args.getParcelable("SelectedAdv");
	}

	public final boolean isSearch() {
		return type == TYPE_SEARCH;
	}

	// presenter is busy loading the list or its next page
	private static boolean isBusy() {
		return FavListPresenter.isLoading() || FavListPresenter.hasCachedFavorites();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The activity must implement FavoritesHost and the parent fragment AdvertisementClicks;
		// otherwise these casts throw ClassCastException.
		host = (FavoritesHost) getActivity();
		parentCallback = (AdvertisementClicks) getParentFragment();
		authController.setListener(this);

		setFlag(MODULE);
	}

	@Override
	public void onDetach() {
		// The listener is cleared before the base detach and is reset unconditionally, while the
		// references are dropped only when onAttach set the MODULE bit.
		authController.setListener(null);
		super.onDetach();
		if (hasFlag(MODULE)) {
			host = null;
			parentCallback = null;
			toggleFlag(MODULE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String order = null;
		String dir = null;

		// On recreation, the screen parameters, the selection, the sort, the details flag and the
		// pending-removal flag all come from the saved state.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("Type", TYPE_FAVORITES);
			rubric = readRubricPath(savedInstanceState);
			filterParams = readFilterParams(savedInstanceState);
			descParams = readDescParams(savedInstanceState);
			selectedAdv = readSelectedAdv(savedInstanceState);

			order = savedInstanceState.getString("order");
			dir = savedInstanceState.getString("direction");
			detailsLoaded = savedInstanceState.getBoolean("queryDetailsLoaded");

			actionPending = savedInstanceState.getBoolean("actionExecute");
		} else if (getArguments() != null) {
			type = getArguments().getInt("Type", TYPE_FAVORITES);
			rubric = readRubricPath(getArguments());
			filterParams = readFilterParams(getArguments());
			descParams = readDescParams(getArguments());
			selectedAdv = readSelectedAdv(getArguments());
		}

		// Row click, long click and footer retry all route back into this fragment through the
		// inner listener classes.
		adapter = new AdvShortAdapter(
				new ItemClickListener(),
				new ItemLongClickListener(),
				new RetryClickListener());

		adapter.setHighlight(rubric.rubric, rubric.subrubric);
		scrollListener = new InfiniteScrollListener();

		queryHelper = new SaveQueryDialog(getActivity());

		reloadListener = new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				requestData();
			}
		};

		backListener = new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (isSearch()) {
					openSearch();
				} else {
					getActivity().supportFinishAfterTransition();
				}
			}
		};

		removeDialog = new RemoveDialogHandler();
		// The sort is chosen in priority order: saved order and direction, then "order" and "dir"
		// from the filter, otherwise the date field with false passed to setSort.
		sortOrder = new SortController(getActivity());
		if (order != null && dir != null) {
			sortOrder.setSortByField(order, dir);
		} else if (filterParams.containsKey("order")) {
			sortOrder.setSortByField(
					filterParams.getValue("order"),
					filterParams.getValue("dir"));
		} else {
			sortOrder.setSort(SORT_DATE, false);
		}
		sortOrder.listener = new ToastNotifier(getActivity());

		setHasOptionsMenu(true);
		setFlag(MODULE << 1);
	}

	@Override
	protected final String getScreenName() {
		return "FavAdsFragment";
	}

	@Override
	protected final AnalyticsParamsBuilder createScreenInfo() {
		AnalyticsParamsBuilder builder = new AnalyticsParamsBuilder();
		builder.category = "Favorites";
		builder.label = "Advertise";
		return builder.put("InterfaceOrientation", getOrientation());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (hasFlag(MODULE << 1)) {
			RemoveDialogHandler handler = removeDialog;
			if (handler.dialog != null) {
				handler.dialog.dismiss();
			}
			queryHelper.dismiss();
			finishActionMode();
			toggleFlag(MODULE << 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.common_category_list, container, false);
		// The adapter outlives the view, so its isSpecialDevice mode is resynced here and rows
		// rebound only when the mode differs.
		if (adapter.tabletMode != isSpecialDevice) {
			adapter.tabletMode = isSpecialDevice;
			adapter.notifyDataSetChanged();
		}

		TextView category = (TextView) inflatedView.findViewById(R.id.category);
		// Padding is captured before setBackgroundResource and reapplied after it, because setting
		// a background drawable can replace the view's padding with the drawable's own.
		Rect padding = new Rect(category.getPaddingLeft(), category.getPaddingTop(),
				category.getPaddingRight(), category.getPaddingBottom());
		category.setBackgroundResource(isSpecialDevice ? R.drawable.ui_list_header_split : R.drawable.ui_list_header);
		category.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		category.setText(App.getCatalogDictionary().getRubricTitle(rubric.rubric, rubric.subrubric));

		infoView = (InfoView) inflatedView.findViewById(R.id.type);
		infoView.setVisibility(isSearch() ? View.VISIBLE : View.GONE);
		infoView.setText(R.string.favorites_search_label);

		emptyView = (EmptyView) inflatedView.findViewById(R.id.empty);

		recyclerView = (RecyclerView) inflatedView.findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new ListItemDecoration(getContext()));
		recyclerView.addOnScrollListener(scrollListener);

		refreshLayout = (SwipeRefreshLayout) inflatedView.findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(new RefreshListener());
		refreshLayout.setColorSchemeResources(R.color.accent);
		// 128 dp converted to pixels; on a screen with density 2.0 the pull must travel 256 px
		// before a refresh fires.
		final int defaultTouchSlop = (int)(128 * getResources().getDisplayMetrics().density);
		refreshLayout.setDistanceToTriggerSync(defaultTouchSlop);
		// A second scroll listener beside the infinite-scroll one; both are removed together in
		// onDestroyView.
		SwipeRefreshScrollListener decorator = new SwipeRefreshScrollListener(refreshLayout);
		recyclerView.addOnScrollListener(decorator);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getActivity().getString(R.string.my_progress_dialog_message));
		progressDialog.setCancelable(false);

		recyclerView.setBackgroundResource(isSpecialDevice ? R.drawable.list_item_border_right : 0);

		setFlag(MODULE << 2);
		return inflatedView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (hasFlag(MODULE << 2)) {
			// The adapter survives into the next view, but listeners attached to this RecyclerView
			// must go with it.
			recyclerView.clearOnScrollListeners();
			progressDialog.dismiss();
			toggleFlag(MODULE << 2);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (hasFlag(MODULE)) {
			setTitleText(getString(isSearch() ?
					R.string.ab_search : R.string.title_favourites));
			setFlag(MODULE << 3);
		}
	}

	@Override
	protected final PresenterFactory<FavListPresenter> createPresenterFactory() {
		return FavListPresenter.getFactory();
	}

	@Override
	protected final void setPresenter(Presenter presenter) {
		this.presenter = (FavListPresenter) presenter;
	}

	@Override
	public void onResume() {
		super.onResume();

		// On isSpecialDevice layouts with loaded ads and no selection, the remembered ad is
		// selected and opened in the parent. findSelectedPosition falls back to 0, so the first
		// row is opened when nothing is remembered or it is gone.
		if (isSpecialDevice && hasAds() && !adapter.hasSelection()) {
			final int selectedPos = findSelectedPosition();
			AdvShort selectedItem = adapter.getItem(selectedPos);
			adapter.selectPosition(selectedPos);
			parentCallback.openShortWithFlag(selectedItem, rubric, false);
		}

		requestData();
		// This bit marks the resumed state. restoreState and reloadData request data only while it is
		// set.
		setFlag(MODULE << 5);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (hasFlag(MODULE << 5)) {
			toggleFlag(MODULE << 5);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("RubricPath", rubric);
		outState.putParcelable("FilterParams", filterParams);
		outState.putParcelable("DescParams", descParams);
		outState.putInt("Type", type);

		// A live adapter selection wins over the ad remembered from arguments or earlier state.
		if (adapter.hasSelection()) {
			outState.putParcelable("SelectedAdv", adapter.getSelectedItem());
		} else {
			outState.putParcelable("SelectedAdv", selectedAdv);
		}

		if (sortOrder != null && sortOrder.hasActiveSort()) {
			outState.putString("order", sortOrder.getActiveField());
			outState.putString("direction", sortOrder.getSortOrder());
		}
		outState.putBoolean("queryDetailsLoaded", detailsLoaded);
		// The flag is saved only once the confirmation dialog is no longer showing, that is after
		// confirmation. A still-open dialog is dismissed in onDestroy without clearing the flag,
		// so saving it then would block later removals after recreation.
		outState.putBoolean("actionExecute", actionPending
				&& !(removeDialog.dialog != null && removeDialog.dialog.isShowing()));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Menu items are added only for a logged-in user; reloadData invalidates the menu so it is
		// rebuilt when that changes.
		if (App.isLoggedIn()) {
			SubMenu subFilter = menu.addSubMenu(0, R.id.ab_filter, 1000, R.string.ab_filter);
			MenuItem f1 = subFilter.add(0, SORT_YEAR, 0, R.string.ab_filter_year);
			// Icons reflect the current state of each sort key, which is why the menu is
			// invalidated after the sort changes.
			f1.setIcon(sortOrder.getIcon(SORT_YEAR));
			MenuItemCompat.setShowAsAction(f1, MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			MenuItem f2 = subFilter.add(0, SORT_DATE, 0, R.string.ab_filter_date);
			f2.setIcon(sortOrder.getIcon(SORT_DATE));
			MenuItemCompat.setShowAsAction(f2, MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			MenuItem f3 = subFilter.add(0, SORT_PRICE, 0, R.string.ab_filter_price);
			f3.setIcon(sortOrder.getIcon(SORT_PRICE));
			MenuItemCompat.setShowAsAction(f3, MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			MenuItem item = subFilter.getItem();
			item.setIcon(R.drawable.ic_filter_list_white_24dp);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

			if (!isSearch()) {
				MenuItem iSearch = menu.add(0, R.id.ab_search, 1000, R.string.ab_search);
				iSearch.setIcon(R.drawable.ic_search_white_24dp);
				MenuItemCompat.setShowAsAction(iSearch, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
			}

			MenuItem iMySelect = menu.add(0, R.id.ab_my_select, 0, R.string.ab_my_select);
			MenuItemCompat.setShowAsAction(iMySelect, MenuItemCompat.SHOW_AS_ACTION_NEVER);

			if (isSearch()) {
				MenuItem iAddSave = menu.add(0, R.id.ab_add_save, 0, R.string.ab_save_query);
				MenuItemCompat.setShowAsAction(iAddSave, MenuItemCompat.SHOW_AS_ACTION_NEVER);

				MenuItem iChange = menu.add(0, R.id.ab_change, 0, R.string.ab_change_query);
				MenuItemCompat.setShowAsAction(iChange, MenuItemCompat.SHOW_AS_ACTION_NEVER);
			}

			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.ab_search:
				// Hands the host a fresh Params built from the filter pairs rather than
				// filterParams itself.
				host.openItemWithParams(3, rubric,
						new Params(filterParams.pairs), descParams);
				return true;
			case R.id.ab_add_save: {
				// A filter that already carries a "query" id came from a saved query, so it is not
				// offered for saving again.
				if (filterParams.containsKey("query")) {
					Toast.makeText(getActivity(), R.string.sr_already_saved, Toast.LENGTH_LONG).show();
					return true;
				}
				queryHelper.show(rubric, buildParams(), queryName);
				return true;
			}
			case R.id.ab_change:
				openSearch();
				return true;
			case R.id.ab_my_select:
				startActionMode(false);
				updateActionTitle();
				return true;
			case SORT_YEAR:
			case SORT_DATE:
			case SORT_PRICE: {
				final int orderType = item.getItemId();
				// Changing the sort discards the loaded pages. On isSpecialDevice the parent is
				// cleared by removeAdAt(-1), which opens null; otherwise the menu is rebuilt to
				// show the new icons. The list then reloads from the first page with the new
				// order.
				sortOrder.toggleSort(orderType);
				if (isSpecialDevice) {
					removeAdAt(-1, false);
				} else {
					getActivity().supportInvalidateOptionsMenu();
				}
				adapter.clear();
				hasMore = true;
				presenter.setParams(rubric, buildParams());
				presenter.reload(false);
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void restoreState(Bundle state) {
		// Replaces all screen parameters from the bundle, in the same format as createQueryArgs,
		// and resets the list and details flag. Data is requested only while resumed; otherwise
		// onResume does it.
		type = state.getInt("Type", TYPE_FAVORITES);
		rubric = readRubricPath(state);
		filterParams = readFilterParams(state);
		descParams = readDescParams(state);
		setTitleText(getString(R.string.ab_search));
		if (infoView != null) {
			infoView.setVisibility(isSearch() ? View.VISIBLE : View.GONE);
		}
		adapter.setHighlight(rubric.rubric, rubric.subrubric);
		adapter.clear();
		hasMore = true;
		detailsLoaded = false;
		if (hasFlag(MODULE << 5)) {
			trackScreen();
			requestData();
		}
	}

	@Override
	public final void reloadData() {
		finishActionMode();
		getActivity().supportInvalidateOptionsMenu();
		// The rubric carries the auth token into later requests, so it is refreshed from the
		// current auth data before reloading.
		rubric.token = App.getAuthManager().store.getAuthData().token;
		// Clears whatever ad the parent fragment is showing, since the list is about to be
		// emptied.
		parentCallback.openShortWithFlag(null, null, false);
		adapter.clear();
		hasMore = true;
		detailsLoaded = false;
		if (hasFlag(MODULE << 5)) {
			requestData();
		}
	}

	@Override
	public final void onDrawerStateChanged() {
		finishActionMode();
	}

	//region List events
	@Override
	public final void clearList() {
		// Also called from the removal confirmation and from showSuccess; the progress dialog
		// appears only while a bulk removal is pending.
		if (actionPending) {
			progressDialog.show();
		}
	}

	@Override
	public final void showLoading(final boolean reload) {
		// With rows on screen, a reload shows the pull-to-refresh spinner and a next-page load
		// shows a progress footer. An empty list shows the full-screen progress instead. Either
		// way infinite scroll is re-enabled.
		if (hasAds()) {
			if (reload) {
				if (!refreshLayout.isRefreshing()) {
					// The spinner is posted to the layout's queue rather than set directly, so it
					// is applied after any pending layout of the view.
					refreshLayout.post(new Runnable() {
						@Override
						public void run() {
							refreshLayout.setRefreshing(true);
						}
					});
				}
				adapter.hideFooter();
			} else {
				AdvShortAdapter listAdapter = adapter;
				listAdapter.footerVisible = true;
				listAdapter.hasRepeatFooter = false;
				listAdapter.footerMessage = null;
				// The footer is the adapter's last item, so only that position is rebound.
				adapter.notifyItemChanged(adapter.getItemCount() - 1);
			}
		} else {
			showEmptyState(true);
		}
		scrollListener.enabled = true;
	}

	@Override
	public final void showAuthRequired(boolean firstPage) {
		if (hasAds()) {
			// On a first-page failure the loaded rows stay and only the spinner stops with a
			// toast. A later-page failure turns the footer into a retry footer with no message.
			if (firstPage) {
				refreshLayout.setRefreshing(false);
				Toast.makeText(getContext(), R.string.error_connection, Toast.LENGTH_LONG).show();
			} else {
				adapter.showFooter((String) null);
			}
		} else {
			showConnectionError();
		}
		// Infinite scroll stays off after a failure until showLoading turns it back on. The
		// footer retry goes through RetryClickListener instead.
		scrollListener.enabled = false;
	}

	@Override
	public final void showDetails(final QueryDetails details) {
		// Details are applied only once per load. restoreState and reloadData reset the flag so the
		// next query fetches them again.
		if (!detailsLoaded) {
			detailsLoaded = true;
			Map<String, String> p = details.getParams();
			// Takes "order" and "dir" from the saved query's parameters, rebuilds the menu icons
			// and reloads the first page with them.
			sortOrder.setSortByField(p.get("order"), p.get("dir"));
			getActivity().supportInvalidateOptionsMenu();
			presenter.setParams(rubric, buildParams());
			presenter.reload(false);
		}
	}

	@Override
	public final void showPage(ExtendedAdvGroup group) {
		if (actionMode != null) {
			updateActionTitle();
			actionMode.invalidate();
		}

		// Tells whether more pages remain by treating group.parentId as the total and group.id 1
		// as the first page, which counts from zero. A first page of 20 with parentId 57 gives 20
		// < 57, so more remain; with 40 loaded and 17 more, 57 < 57 is false and the footer hides.
		// An empty page always ends paging.
		hasMore = !group.items.isEmpty()
				&& (group.id == 1L ? 0 : adapter.getItems().size()) + group.items.size() < group.parentId;
		if (!hasMore) {
			adapter.hideFooter();
		}

		// A first page replaces the list and reselects the remembered ad. selectedAdv is then
		// dropped so later pages do not move the selection.
		if (group.id == 1L) {
			queryName = group.title;
			adapter.setItems(group.items);
			removeAdAt(findSelectedPosition(), true);
			selectedAdv = null;

			if (isSearch()) {
				// The group's categoryId is passed as the format argument of the results title.
				setTitleText(getString(R.string.title_results, group.categoryId));
			}
		} else {
			adapter.appendItems(group.items);
		}

		final boolean hasData = hasAds();
		if (hasData) {
			// The first time data arrives, the list fades in over the empty view; otherwise the
			// empty view is just hidden.
			if (recyclerView.getVisibility() != View.VISIBLE) {
				ViewAnimations.crossfade(recyclerView, emptyView,
						getResources().getInteger(R.integer.short_anim_time));
			} else {
				emptyView.setVisibility(View.GONE);
			}
		} else {
			showEmptyState(false);
		}

		// Pull-to-refresh is allowed only when there are rows.
		refreshLayout.setEnabled(hasData);
		refreshLayout.setRefreshing(false);
	}

	@Override
	public final void showNewCount() {
		Toast.makeText(getActivity(), R.string.sr_saved, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void showNewCountError(long id) {
		navigationController.showError(id, getString(R.string.sr_error_save_query));
	}

	@Override
	public final void removeItem(long id) {
		// With nothing loaded, the presenter's cached favorites are reset and the list reloads;
		// otherwise only the matching row's favorite flag and star are set to true.
		if (!hasAds()) {
			hasMore = true;
			FavListPresenter.resetCache();
			presenter.reload(true);
		} else {
			updateItemFlag(adapter.indexOfId(id), true);
		}
	}

	@Override
	public final void removeItems(List<Long> ids) {
		// During a bulk removal the ids are mapped to positions, skipping ids not in the adapter,
		// and removed together. If the ad open in the parent was removed, the parent is reopened
		// at the adapter's current selected position. A list left empty triggers a fresh reload
		// with the cache reset.
		if (actionPending) {
			progressDialog.hide();
			actionPending = false;

			final AdvShort selected = adapter.getSelectedItem();
			final boolean hasDetailsAd = selected != null && ids.contains(selected.advId);
			final AdvShortAdapter listAdapter = adapter;
			ArrayList<Integer> positions = new ArrayList<>();
			for (Long id : ids) {
				int position = listAdapter.indexOfId(id);
				if (position != -1) {
					positions.add(position);
				}
			}
			listAdapter.removePositions(positions);
			if (hasDetailsAd) {
				removeAdAt(adapter.selectedPosition, true);
			}

			final boolean hasData = hasAds();
			if (!hasData) {
				hasMore = true;
				FavListPresenter.resetCache();
				presenter.reload(true);
			}
		} else if (ids.size() == 1) {
			// Outside a bulk removal, a single id only clears that row's favorite flag and star
			// instead of removing the row.
			updateItemFlag(adapter.indexOfId(ids.get(0)), false);
		}
	}

	@Override
	public final void showError(final long errorId, final String errorText) {
		// Errors are shown only for a pending bulk removal; other errors are ignored here.
		if (actionPending) {
			progressDialog.hide();
			actionPending = false;

			navigationController.showError(errorId, errorText);
		}
	}

	@Override
	public final void showRubric(IdName note) {
		// Stores the note text on the ad whose id matches and redraws it if its row is on screen;
		// ids not in the list are ignored.
		int adPosition = adapter.indexOfId(note.id);
		String text = note.name;

		if (adPosition >= 0 && adPosition < adapter.getItems().size()) {
			adapter.getItem(adPosition).favRemark = text;

			AdvShortAdapter.ItemViewHolder holder =
					(AdvShortAdapter.ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(adPosition);
			if (holder != null) {
				holder.updateNote(text, adPosition);
			}
		}
	}

	@Override
	public final void showSuccess() {
		// Called before query details are loaded: with rows it shows the removal progress if one
		// is pending, otherwise the full-screen progress.
		if (hasAds()) {
			if (actionPending) {
				clearList();
			}
		} else {
			showEmptyState(true);
		}
	}

	@Override
	public final void showFailure() {
		showConnectionError();
	}

	@Override
	public final void onId(long errorId) {
		final boolean hasData = hasAds();
		final String errorMessage = getString(R.string.sr_error_load_ads);
		// A load error takes over the empty view with a retry button when there is no data or a
		// pull refresh failed. emptyView is passed on only when there is no data. A failed next
		// page instead shows the message in the footer and stops infinite scroll.
		if (!hasData || refreshLayout.isRefreshing()) {
			emptyView.showError(
					errorMessage,
					getString(R.string.error_button),
					reloadListener
			);
			navigationController.showEmptyError(errorId, hasData ? null : emptyView, errorMessage);
		} else {
			adapter.showFooter(errorMessage);
			adapter.notifyItemChanged(adapter.getItemCount() - 1);
			scrollListener.enabled = false;
		}
		selectedAdv = null;
		refreshLayout.setRefreshing(false);
	}
	//endregion

	private void requestData() {
		// Loads only when the list is empty and more data is expected, so repeated calls from
		// onResume or the reload button do nothing once rows are shown.
		if (hasMore && !hasAds()) {
			// A saved query id in the filter means the query's details, and so its sort, must be
			// fetched first; they come back through showDetails, which then loads the list.
			// Long.valueOf throws if the stored id is not numeric.
			if (filterParams.containsKey("query") && !detailsLoaded) {
				FavListPresenter listPresenter = presenter;
				long queryId = Long.valueOf(filterParams.getValue("query"));
				if (App.getNetworkChecker().checkConnection(false)) {
					if (listPresenter.view != null) {
						listPresenter.view.showSuccess();
					}
					// Details are requested only when the presenter is not already loading.
					if (!FavListPresenter.isLoading()) {
						App.getQueryRepository().loadDetails(queryId);
					}
				} else if (listPresenter.view != null) {
					listPresenter.view.showFailure();
				}
			} else {
				presenter.setParams(rubric, buildParams());
				presenter.reload(false);
			}
		}
	}

	private void openSearch() {
		// A saved query is reopened by its id; an unsaved search is reopened with its rubric,
		// filters and descriptors.
		String queryId = filterParams.getValue("query");
		if (queryId != null) {
			host.openItem(3, Long.parseLong(queryId));
		} else {
			host.openItemWithParams(3, rubric, filterParams, descParams);
		}
	}

	/**
	 * Returns the adapter position of the remembered ad, or 0 when none is remembered or it is no
	 * longer in the list.
	 */
	private int findSelectedPosition() {
		if (selectedAdv != null) {
			final int pos = adapter.indexOfId(selectedAdv.advId);
			if (pos >= 0) {
				return pos;
			}
		}
		return 0;
	}

	private boolean hasAds() {
		return adapter.getItems().size() > 0;
	}

	private Params buildParams() {
		// Passes the filter pairs to Params together with a set naming "order" and "dir", then
		// adds the active sort's field and direction when a sort is active.
		Params params = new Params(filterParams.pairs, new HashSet<String>() {
			{
				add("order");
				add("dir");
			}
		});
		if (sortOrder.hasActiveSort()) {
			params.addParam("order", sortOrder.getActiveField());
			params.addParam("dir", sortOrder.getSortOrder());
		}
		return params;
	}

	/**
	 * Only on isSpecialDevice layouts: opens the ad at position in the parent, or null when
	 * position is out of range (for example -1), and selects that row. Returns true only when an
	 * in-range ad was opened; on other layouts it always returns false.
	 */
	private boolean removeAdAt(int position, boolean allowIteration) {
		boolean success = false;
		if (isSpecialDevice) {
			final List<AdvShort> items = adapter.getItems();
			success = items != null && position >= 0 && position < items.size();
			final AdvShort selectedItem = success ? items.get(position) : null;
			parentCallback.openShortWithFlag(selectedItem, rubric, allowIteration);
			if (success) {
				adapter.selectPosition(position);
				refreshItem(position);
			}
		}
		return success;
	}

	/**
	 * A row on screen has just its background updated; a row off screen is marked changed so it is
	 * redrawn when next bound. Out-of-range positions are ignored.
	 */
	private void refreshItem(int position) {
		if (position >= 0 && position < adapter.getItems().size()) {
			AdvShortAdapter.ItemViewHolder h = (AdvShortAdapter.ItemViewHolder)
					recyclerView.findViewHolderForAdapterPosition(position);
			if (h != null) {
				h.updateBackground(position);
			} else {
				adapter.notifyItemChanged(position);
			}
		}
	}

	/**
	 * Also clears the row's visible note; the stored favRemark is left unchanged.
	 */
	private void updateItemFlag(int position, boolean fav) {
		if (position >= 0 && position < adapter.getItems().size()) {
			adapter.getItem(position).favorite = fav;

			final AdvShortAdapter.ItemViewHolder h = (AdvShortAdapter.ItemViewHolder)
					recyclerView.findViewHolderForAdapterPosition(position);
			if (h != null) {
				h.item.setStarVisible(fav);
				h.updateNote("", position);
			}
		}
	}

	private void startActionMode(boolean all) {
		// selectAll is true when the mode starts from a long press and false when it starts from
		// the menu; only the long-press mode closes itself once the selection becomes empty.
		selectAll = all;
		actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new SelectionActionModeCallback());
	}

	private void finishActionMode() {
		// Nulls the field so later callbacks see that no mode is active; onDestroyActionMode does
		// the same when the system closes it.
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	private void updateActionTitle() {
		// The title is just the number of selected rows.
		actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()));
	}

	private void showEmptyState(boolean loading) {
		recyclerView.setVisibility(View.GONE);
		// true shows a spinner; false shows the empty message with a back button whose action
		// backListener chooses by isSearch.
		if (loading) {
			emptyView.showProgress("");
		} else {
			final boolean search = isSearch();
			emptyView.showError(
					getString(search ? R.string.sr_empty_text : R.string.favorites_empty_text),
					getString(search ? R.string.sr_empty_button_text
							: R.string.eav_error_button_back_text),
					backListener
			);
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	private void showConnectionError() {
		emptyView.showError(
				getString(R.string.error_connection),
				getString(R.string.error_button),
				reloadListener
		);
	}

	public final class ItemClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// The position comes from the row's layout params; NO_POSITION is skipped, which
			// happens while the adapter is being changed.
			final int position = ((RecyclerView.LayoutParams) v.getLayoutParams())
					.getViewAdapterPosition();
			if (position != RecyclerView.NO_POSITION) {
				if (actionMode == null) {
					final AdvShort adv = adapter.getItem(position);
					parentCallback.openShort(adv, rubric);

					// The old selected position is captured before moving the selection, so both
					// the old and new rows can be redrawn on isSpecialDevice.
					final int oldPosition = adapter.selectedPosition;
					adapter.selectPosition(position);
					if (isSpecialDevice) {
						refreshItem(oldPosition);
						refreshItem(position);
					}
				} else {
					adapter.toggleSelection(position);
					refreshItem(position);
					updateActionTitle();
					if (selectAll && adapter.getSelectedItems().size() == 0) {
						finishActionMode();
					} else {
						actionMode.invalidate();
					}
				}
			}
		}
	}

	private final class ItemLongClickListener implements View.OnLongClickListener {
		@Override
		public final boolean onLongClick(View v) {
			final int position = ((RecyclerView.LayoutParams) v.getLayoutParams())
					.getViewAdapterPosition();
			if (position != RecyclerView.NO_POSITION) {
				// The pressed row is toggled before the mode starts, so the first title already
				// counts it.
				adapter.toggleSelection(position);
				refreshItem(position);

				if (actionMode == null) {
					startActionMode(true);
					updateActionTitle();
				} else {
					updateActionTitle();
					if (selectAll && adapter.getSelectedItems().size() == 0) {
						finishActionMode();
					} else {
						actionMode.invalidate();
					}
				}
			}
			return true;
		}
	}

	private final class SelectionActionModeCallback extends StatusBarActionModeCallback {
		@Override
		public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
			super.onCreateActionMode(mode, menu);
			// The remove button is visible only while at least one row is selected.
			boolean hasSelection = !adapter.getSelectedItems().isEmpty();

			MenuItem item = menu.add(0, R.id.ab_remove, 0, R.string.ab_my_remove).setIcon(R.drawable.ic_delete_white_24dp);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			setItemVisible(item, hasSelection);
			return true;
		}

		@Override
		public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			boolean hasSelection = !adapter.getSelectedItems().isEmpty();
			setItemVisible(menu.findItem(R.id.ab_remove), hasSelection);
			return true;
		}

		private void setItemVisible(MenuItem item, boolean visible) {
			if (item != null) {
				item.setVisible(visible);
			}
		}

		@Override
		public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.ab_remove:
					Map<Integer, AdvShort> selected = adapter.getSelectedItemMap();
					// Removal starts only with a connection, no removal already pending and a
					// non-empty selection. The mode is finished in every case, which clears the
					// selection.
					if (App.getNetworkChecker().checkConnection(true) && !actionPending
							&& selected != null && selected.size() != 0) {
						// The flag is set before the confirmation dialog and, once confirmed, is
						// saved across recreation. It is cleared by DismissClickListener, onAdsRemoved or
						// onRemoveError, and it blocks a second bulk removal meanwhile.
						actionPending = true;
						removeDialog.collectIds(selected);
					}
					finishActionMode();
					break;
				default:
			}
			return true;
		}

		@Override
		public final void onDestroyActionMode(ActionMode mode) {
			super.onDestroyActionMode(mode);
			// Selected positions are copied before the selection is cleared, so those rows can be
			// redrawn afterwards.
			List<Integer> selected = new ArrayList<>(adapter.getSelected());
			adapter.clearSelection();
			for (int position : selected) {
				refreshItem(position);
			}

			actionMode = null;
		}

		@Override
		public final Window getWindow() {
			return getActivity().getWindow();
		}

		@Override
		public final int getStatusBarColor() {
			return ContextCompat.getColor(getContext(), R.color.primary_dark);
		}
	}

	/**
	 * Both the cancel button and onCancel release the pending removal and close the dialog.
	 */
	private final class DismissClickListener implements DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			onCancel(dialog);
		}

		private void onCancel(DialogInterface dialog) {
			actionPending = false;
			dialog.dismiss();
		}
	}

	/**
	 * A pull that arrives while the presenter is busy is dropped and its spinner stopped at once.
	 */
	public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public final void onRefresh() {
			if (!isBusy()) {
				presenter.reload(true);
			} else {
				refreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Loads the next page once the last visible row is within threshold rows of the end. With 40
	 * items and the last visible at 36, 40 - 36 = 4 <= 5, so a page loads. Lists of 5 items or
	 * fewer never trigger, and the listener needs enabled, hasMore and an idle presenter.
	 */
	private final class InfiniteScrollListener extends RecyclerView.OnScrollListener {
		private int threshold = 5;
		boolean enabled = true;

		public InfiniteScrollListener() {
		}

		@Override
		public final void onScrolled(RecyclerView rv, int dx, int dy) {
			LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
			final int count = llm.getItemCount();
			final int visible = llm.findLastVisibleItemPosition();
			if (count > threshold && enabled && hasMore && !isBusy()
					&& count - visible <= threshold) {
				presenter.loadNextPage();
			}
		}
	}

	private final class RetryClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// Retries directly, without the checks the scroll listener makes.
			presenter.loadNextPage();
		}
	}

	protected abstract class AdIdsCallback {
		/**
		 * Only the ad ids of the map's values are collected, in the map's iteration order; the
		 * position keys are ignored.
		 */
		public final void collectIds(Map<Integer, AdvShort> items) {
			ArrayList<Long> adIds = new ArrayList<>();
			for (Map.Entry<Integer, AdvShort> entry : items.entrySet()) {
				adIds.add(entry.getValue().advId);
			}
			onIdsSelected(adIds);
		}

		protected abstract void onIdsSelected(List<Long> ids);
	}

	protected final class RemoveDialogHandler extends AdIdsCallback {
		/**
		 * Kept so onDestroy can dismiss it and onSaveInstanceState can check whether it is still
		 * showing.
		 */
		AlertDialog dialog;

		protected RemoveDialogHandler() {
			super();
		}

		@Override
		protected final void onIdsSelected(final List<Long> ids) {
			dialog = new ConfirmDialogBuilder(getActivity(),
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// On confirmation the view first shows the removal progress through
							// clearList, then the favorites removal is started. Its outcome
							// returns through removeItems or showError, which clear actionPending.
							FavListPresenter listPresenter = presenter;
							if (listPresenter.view != null) {
								listPresenter.view.clearList();
							}
							App.getMyAdsManager().removeFromFavorites(rubric, ids, "FavListPresenter");
							Analytics.getInstance().track(
									new AnalyticsEvent("Favorites")
											.put("Action", "Remove")
											.put("Method", "fav_list")
							);
						}
					}, new DismissClickListener())
					.setMessage(R.string.conf_dialog_message_fav)
					.create();
			dialog.show();
		}
	}
}
