/*
 * Shows search results as a paged RecyclerView list. Rubric, filter and description params come
 * from the arguments or the saved state. buildParams turns them, plus the current sort, into a
 * request for SearchListPresenter. The presenter answers through the SearchListView methods:
 * showPage fills or extends the adapter, and the loading, no-connection and error callbacks switch
 * between the list footer, the refresh spinner and the empty view. Further pages are requested by
 * AdsScrollListener near the end of the list and by the adapter's specify click. On special
 * devices, selection is mirrored to the parent's openShortWithFlag callback. Lifecycle methods set
 * numbered flags that the matching teardown methods check before releasing references.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;
import ru.weltelor.android.auto.model.objects.IdName;
import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.SaveQueryDialog;
import ru.weltelor.android.auto.ui.SwipeRefreshScrollListener;
import ru.weltelor.android.auto.ui.ToastNotifier;
import ru.weltelor.android.auto.ui.adapters.SearchAdapter;
import ru.weltelor.android.auto.ui.callbacks.AdvertisementClicks;
import ru.weltelor.android.auto.ui.callbacks.ParamsCallbacks;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.presenter.SearchListPresenter;
import ru.weltelor.android.auto.app.sort.SortController;
import ru.weltelor.android.auto.ui.views.InfoView;
import ru.weltelor.android.auto.ui.views.SpecifyNotificationView;
import ru.weltelor.android.utils.library.ViewAnimations;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;
import ru.weltelor.android.utils.library.view.EmptyView;
import ru.weltelor.android.utils.library.view.ListDividerDecoration;

/**
 * Displays the list of advertisements found by a search.
 * <p/>
 * Takes {@link RubricParams}, {@link Params} as filter params and {@link DescParams} as arguments.
 * {@link Params} may contain a "query" parameter with a saved query id and "UserID" for a user's ads.
 */
public class SearchResultFragment extends BaseFragment
    implements SearchListPresenter.SearchListView {
  /**
   * How many items from the end of the list the scroll listener starts loading the next page; also
   * the minimum list size for paging.
   */
  private static final int LOAD_TRESHOLD = 5;

  /**
   * Bundle keys shared by createArguments, onCreate and onSaveInstanceState; changing one breaks
   * restoring older saved states.
   */
  private static final String RUBRIC_PARAMS_KEY = "RubricParams";
  private static final String FILTER_PARAMS_KEY = "FilterParams";
  private static final String DESC_PARAMS_KEY = "DescParams";
  private static final String SELECTED_ADV_ID_KEY = "SelectedAdv";
  private static final String ORDER_FIELD_KEY = "order";
  private static final String DIRECTION_KEY = "direction";
  private static final String QUERY_DETAILS_KEY = "queryDetailsLoaded";

  /**
   * Parameter names looked up inside Params; order and dir are removed from the filter and
   * re-added from the sort state by buildParams.
   */
  private static final String ORDER_PARAM = "order";
  private static final String DIR_PARAM = "dir";
  private static final String QUERY_PARAM = "query";
  private static final String USER_ID_PARAM = "UserID";

  private static final int FAV_ADD_ID = Menu.FIRST;
  private static final int FAV_REMOVE_ID = Menu.FIRST + 1;

  /**
   * Options menu item ids; the three sort ids are also passed to SortController to pick icons and
   * toggle sorting.
   */
  private static final int CHANGE_QUERY_ID = 8;
  private static final int SAVE_QUERY_ID = 9;
  private static final int OPEN_ADV_ID = 10;
  private static final int FILTER_GROUP_ID = 11;
  private static final int MENU_SORT_DATE = 22;
  private static final int MENU_SORT_PRICE = 23;
  private static final int MENU_SORT_YEAR = 21;

  /**
   * Null params are left out of the bundle, so the getters below return null for them; onCreate,
   * however, needs rubric and filter params to be present.
   */
  public static Bundle createArguments(RubricParams rubricParams, Params filterParams, DescParams descParams) {
    final Bundle arguments = new Bundle();
    if (rubricParams != null) {
      arguments.putParcelable(RUBRIC_PARAMS_KEY, rubricParams);
    }

    if (filterParams != null) {
      arguments.putParcelable(FILTER_PARAMS_KEY, filterParams);
    }

    if (descParams != null) {
      arguments.putParcelable(DESC_PARAMS_KEY, descParams);
    }
    return arguments;
  }

  private static RubricParams getRubricParams(Bundle bundle) {
    return bundle.getParcelable(RUBRIC_PARAMS_KEY);
  }

  private static Params getFilterParams(Bundle bundle) {
    return bundle.getParcelable(FILTER_PARAMS_KEY);
  }

  private static DescParams getDescParams(Bundle bundle) {
    return bundle.getParcelable(DESC_PARAMS_KEY);
  }

  private static AdvShort getSelectedAdv(Bundle bundle) {
    return bundle.getParcelable(SELECTED_ADV_ID_KEY);
  }

  private SaveQueryDialog queryManager;
  private SortController sortState;
  private SearchResultHost host;
  RubricParams rubricParams;
  private DescParams descParams;
  private Params filterParams;
  private AdvShort selectedAdv;
  /**
   * Cleared by showPage once the loaded count reaches the total; reset to true whenever the list
   * is cleared, so loadResults and the scroll listener can request pages again.
   */
  private boolean hasMore = true;
  /**
   * Set once the saved query's details have been applied, so loadResults stops asking for them and
   * showQueryDetails runs its reload only once.
   */
  private boolean queryDetailsLoaded = false;
  private String queryName = "";
  /**
   * Keeps the specify notification from sliding in again for every later page; resetSpecify clears
   * it.
   */
  private boolean specifyShown = false;

  private AdsScrollListener scrollListener;
  private SpecifyNotificationView specifyNotification;
  private RecyclerView recyclerView;
  private SearchAdapter adapter;
  SwipeRefreshLayout refreshLayout;
  private EmptyView emptyView;
  private View.OnClickListener retryListener;
  private View.OnClickListener specifyListener;
  /**
   * Advertisement chosen in the context menu, kept until onContextItemSelected consumes it in
   * toggleFavorite.
   */
  private long favoriteAdvId;
  AdvertisementClicks parentCallbacks;
  private SearchListPresenter presenter;

  /**
   * The presenter is expected to be the type made by createPresenterFactory; any other type fails
   * this cast.
   */
  @Override
  protected final void setPresenter(Presenter presenter) {
    this.presenter = (SearchListPresenter) presenter;
  }

  /**
   * The activity must implement SearchResultHost and the parent fragment AdvertisementClicks,
   * otherwise these casts throw ClassCastException.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    host = (SearchResultHost) getActivity();
    parentCallbacks = (AdvertisementClicks) getParentFragment();

    setFlag(1);
  }

  /**
   * References are dropped only if onAttach set flag 1.
   */
  @Override
  public void onDetach() {
    super.onDetach();

    if (hasFlag(1)) {
      host = null;
      parentCallbacks = null;

      toggleFlag(1);
    }
  }

  /**
   * Restores state either from the saved bundle (including sort and query-details status) or from
   * the arguments, then builds the adapter, the sort state and the listeners used by onCreateView.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    queryManager = new SaveQueryDialog(getActivity());

    String orderField = null, direction = null;
    if (savedInstanceState != null) {
      rubricParams = getRubricParams(savedInstanceState);
      filterParams = getFilterParams(savedInstanceState);
      descParams = getDescParams(savedInstanceState);
      selectedAdv = getSelectedAdv(savedInstanceState);
      orderField = savedInstanceState.getString(ORDER_FIELD_KEY);
      direction = savedInstanceState.getString(DIRECTION_KEY);
      queryDetailsLoaded = savedInstanceState.getBoolean(QUERY_DETAILS_KEY);
    } else {
      if (getArguments() != null) {
        rubricParams = getRubricParams(getArguments());
        filterParams = getFilterParams(getArguments());
        descParams = getDescParams(getArguments());
        selectedAdv = getSelectedAdv(getArguments());
      }
    }

    adapter = new SearchAdapter(new ItemClickListener(), new SpecifyClickListener(), this);
    // rubricParams is dereferenced here and filterParams just below, so both must come from the
    // bundle or the arguments.
    adapter.setSearchParams(rubricParams.rubric, rubricParams.subrubric);

    sortState = new SortController(getActivity());
    // Sort priority: the saved sort first, then order/dir inside the filter params, then the date
    // sort as the default.
    if ((orderField != null) && (direction != null)) {
      sortState.setSortByField(orderField, direction);
    } else {
      if (filterParams.containsKey(ORDER_PARAM)) {
        sortState.setSortByField(filterParams.getValue(ORDER_PARAM),
                                 filterParams.getValue(DIR_PARAM));
      } else {
        sortState.setSort(MENU_SORT_DATE, false);
      }
    }
    sortState.listener = new ToastNotifier(getActivity());

    scrollListener = new AdsScrollListener();
    // Retry reloads only if the list is still empty and more pages are expected; see loadResults.
    retryListener = new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        loadResults();
      }
    };
    specifyListener = new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        openSearchEdit();
      }
    };

    setHasOptionsMenu(true);
    setFlag(2);
  }

  /**
   * The dialog is dismissed so that it does not outlive the fragment; this happens only when
   * onCreate completed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (hasFlag(2)) {
      queryManager.dismiss();

      toggleFlag(2);
    }
  }

  /**
   * Reuses the adapter and scroll listener made in onCreate, so a recreated view keeps the already
   * loaded items.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.common_search_result, container, false);

    InfoView type = (InfoView) view.findViewById(R.id.type);
    // The user-ads banner is visible only when the filter has a UserID parameter.
    type.setVisibility(hasUserId() ? View.VISIBLE : View.GONE);
    type.setText(getString(R.string.sr_user_ads, App.getCatalogDictionary()
        .getSubrubricTitle(rubricParams.rubric, rubricParams.subrubric)));

    specifyNotification = (SpecifyNotificationView) view.findViewById(R.id.specify_notification);
    specifyNotification.setCancelClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        hideSpecify(true);
      }
    });
    specifyNotification.setSpecifyClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        openSearchEdit();
      }
    });

    // Tablet layout and selection highlighting depend on isSpecialDevice.
    adapter.tabletLayout = isSpecialDevice;
    // The same flag is read again in reloadData.
    adapter.longClickEnabled = App.isLoggedIn();

    emptyView = (EmptyView) view.findViewById(R.id.empty);

    recyclerView = (RecyclerView) view.findViewById(R.id.list);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
    recyclerView.addOnScrollListener(scrollListener);

    // Swipe-to-refresh
    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
    refreshLayout.setOnRefreshListener(new RefreshListener());
    refreshLayout.setColorSchemeResources(R.color.accent);
    Resources res = getResources();
    DisplayMetrics metrics = res.getDisplayMetrics();
    // Converts 128 dp to pixels; with density 2.0 this gives 256 px.
    refreshLayout.setDistanceToTriggerSync((int) (128 * metrics.density));    // 128 dp
    recyclerView.addOnScrollListener(new SwipeRefreshScrollListener(refreshLayout));

    // On special devices the list gets a right border next to the detail pane; 0 clears the
    // background elsewhere.
    recyclerView.setBackgroundResource(isSpecialDevice ? R.drawable.list_item_border_right : 0);

    setFlag(4);
    return view;
  }

  /**
   * Removes both scroll listeners from the list before the view is discarded; onCreateView adds
   * them again to the new list.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (hasFlag(4)) {
      recyclerView.clearOnScrollListeners();
      toggleFlag(4);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (hasFlag(1)) {
      // With no filter pairs the title is the subrubric name; otherwise a generic search title,
      // which showPage later replaces with the result count.
      String title = isQueryEmpty() ?
                     App.getCatalogDictionary().getSubrubricTitle(rubricParams.rubric, rubricParams.subrubric) :
                     getString(R.string.ab_search);
      setTitleText(title);

      setFlag(8);
    }
  }

  private boolean hasUserId() {
    return (filterParams != null) && filterParams.containsKey(USER_ID_PARAM);
  }

  /**
   * Null filter params count as an empty query.
   */
  private boolean isQueryEmpty() {
    return (filterParams == null) || (filterParams.pairs.size() == 0);
  }

  @Override
  public void onResume() {
    super.onResume();

    // On special devices, when items are loaded but nothing is selected, the advertisement saved
    // by id (or the first one) is opened again without replacing the detail pane.
    if (isSpecialDevice && hasItems() && !adapter.hasSelection()) {
      int index = findSelectedPosition();
      AdvShort advShort = adapter.getAdvert(index);
      adapter.selectedPosition = index;
      parentCallbacks.openShortWithFlag(advShort, rubricParams, false);
    }

    // Runs on every resume but loads only while the list is empty; see loadResults.
    loadResults();
    // Flag 32 marks the fragment as resumed; restoreState checks it before loading.
    setFlag(32);
  }

  @Override
  public void onPause() {
    super.onPause();

    if (hasFlag(32)) {
      toggleFlag(32);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putParcelable(RUBRIC_PARAMS_KEY, rubricParams);
    outState.putParcelable(FILTER_PARAMS_KEY, filterParams);
    outState.putParcelable(DESC_PARAMS_KEY, descParams);
    // Saves the currently highlighted advertisement, or, if there is none, the one still waiting
    // to be reselected from an earlier restore.
    AdvShort current = adapter.hasSelection() ?
                       adapter.advertisements.get(adapter.selectedPosition) : null;
    outState.putParcelable(SELECTED_ADV_ID_KEY, adapter.hasSelection() ? current : selectedAdv);
    // Sort fields are written only when a sort is active; onCreate then falls back to the filter
    // or the default sort.
    if ((sortState != null) && sortState.hasActiveSort()) {
      outState.putString(ORDER_FIELD_KEY, sortState.getActiveField());
      outState.putString(DIRECTION_KEY, sortState.getSortOrder());
    }
    outState.putBoolean(QUERY_DETAILS_KEY, queryDetailsLoaded);
  }

  @Override
  protected final String getScreenName() {
    return "SearchResultFragment";
  }

  @Override
  protected final AnalyticsParamsBuilder createScreenInfo() {
    AnalyticsParamsBuilder builder = new AnalyticsParamsBuilder();
    builder.type = "List";
    builder.category = "Advertise";
    return builder
        .put("Rubric", rubricParams.rubric)
        .put("Subrubric", rubricParams.subrubric)
        .put("InterfaceOrientation", getOrientation());
  }

  /**
   * Swaps in new search params and clears the list and paging state. Loading starts here only when
   * the fragment is resumed; otherwise the next onResume loads, because the list is now empty and
   * hasMore is true.
   */
  @Override
  public final void restoreState(Bundle arg) {
    rubricParams = getRubricParams(arg);
    filterParams = getFilterParams(arg);
    descParams = getDescParams(arg);

    setTitleRes(R.string.ab_search);
    adapter.setSearchParams(rubricParams.rubric, rubricParams.subrubric);
    adapter.clear();
    hasMore = true;
    queryDetailsLoaded = false;

    resetSpecify();

    if (hasFlag(32)) {
      trackScreen();
      loadResults();
    }
  }

  /**
   * The sort submenu is always added, with icons taken from the sort state. Change-query and
   * save-query items are left out for user-ads lists.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    SubMenu filter = menu.addSubMenu(Menu.NONE, FILTER_GROUP_ID, 1000, R.string.ab_filter);
    MenuItem year = filter.add(Menu.NONE, MENU_SORT_YEAR, Menu.NONE, R.string.ab_filter_year);
    year.setIcon(sortState.getIcon(MENU_SORT_YEAR));
    MenuItemCompat.setShowAsAction(year, MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
    MenuItem date = filter.add(Menu.NONE, MENU_SORT_DATE, Menu.NONE, R.string.ab_filter_date);
    date.setIcon(sortState.getIcon(MENU_SORT_DATE));
    MenuItemCompat.setShowAsAction(date, MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
    MenuItem price = filter.add(Menu.NONE, MENU_SORT_PRICE, Menu.NONE, R.string.ab_filter_price);
    price.setIcon(sortState.getIcon(MENU_SORT_PRICE));
    MenuItemCompat.setShowAsAction(price, MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

    MenuItem filterItem = filter.getItem();
    filterItem.setIcon(R.drawable.ic_filter_list_white_24dp);
    MenuItemCompat.setShowAsAction(filterItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

    if (!hasUserId()) {
      MenuItem alternative = menu.add(Menu.NONE, CHANGE_QUERY_ID, Menu.NONE, R.string.ab_change_query);
      MenuItemCompat.setShowAsAction(alternative, MenuItemCompat.SHOW_AS_ACTION_NEVER);

      MenuItem save = menu.add(Menu.NONE, SAVE_QUERY_ID, Menu.NONE, R.string.ab_save_query);
      MenuItemCompat.setShowAsAction(save, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    MenuItem open = menu.add(Menu.NONE, OPEN_ADV_ID, Menu.NONE, R.string.ab_open_adv);
    MenuItemCompat.setShowAsAction(open, MenuItemCompat.SHOW_AS_ACTION_NEVER);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case CHANGE_QUERY_ID: {
        openSearchEdit();
        break;
      }

      case SAVE_QUERY_ID: {
        // Logged-in users save the query through the network and need a connection. Others get a
        // local save that also keeps the description params.
        if (App.isLoggedIn()) {
          if (App.getNetworkChecker().checkConnection(true)) {
            // A filter that already has a query id comes from a saved query, so it is not saved
            // again.
            if (filterParams.containsKey(QUERY_PARAM)) {
              Toast.makeText(getActivity(), R.string.sr_already_saved, Toast.LENGTH_LONG).show();
            } else {
              queryManager.show(rubricParams, buildParams(), queryName);
            }
          }
        } else {
          queryManager.showLocal(rubricParams, buildParams(), descParams, queryName);
        }
        break;
      }

      case OPEN_ADV_ID: {
        // Asks for an advertisement id and opens it.
        final EditText editText = new EditText(getActivity());
        final int padding = getResources().getDimensionPixelOffset(R.dimen.default_half_indent);
        editText.setPadding(padding, padding, padding, padding);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setView(editText)
            .setPositiveButton(android.R.string.ok, new SaveQueryClickListener(this, editText))
            .setNegativeButton(android.R.string.cancel, null)
            .create();

        dialog.show();
        break;
      }

      // Toggles the chosen sort and reloads from the first page with the new order and direction.
      case MENU_SORT_YEAR:
      case MENU_SORT_DATE:
      case MENU_SORT_PRICE: {
        int id = item.getItemId();
        sortState.toggleSort(id);

        // On special devices an invalid position makes selectAdv pass a null advertisement to the
        // parent. Elsewhere the menu is rebuilt so the sort icons are updated.
        if (isSpecialDevice) {
          selectAdv(RecyclerView.NO_POSITION, false);
        } else {
          getActivity().supportInvalidateOptionsMenu();
        }

        adapter.clear();
        hasMore = true;
        resetSpecify();
        presenter.updateParams(rubricParams, buildParams());
        presenter.restoreOrLoad(false);
        break;
      }

      default: {
        return super.onOptionsItemSelected(item);
      }
    }

    return true;
  }

  /**
   * Builds the favorite add/remove item for a long-pressed row and remembers its advertisement id.
   * Nothing is added if the row has no adapter position.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    RecyclerView.LayoutParams info = (RecyclerView.LayoutParams) v.getLayoutParams();
    final int position = info.getViewAdapterPosition();
    if (position != RecyclerView.NO_POSITION) {
      final AdvShort advShort = adapter.getAdvert(position);
      menu.setHeaderTitle(advShort.optTitle);
      if (advShort.favorite) {
        menu.add(Menu.NONE, FAV_REMOVE_ID, Menu.NONE, R.string.ab_fav_remove);
      } else {
        menu.add(Menu.NONE, FAV_ADD_ID, Menu.NONE, R.string.ab_fav_add);
      }

      favoriteAdvId = advShort.advId;
    }
  }

  /**
   * Both favorite items use the id stored by onCreateContextMenu.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case FAV_ADD_ID: {
        toggleFavorite(true);
        break;
      }

      case FAV_REMOVE_ID: {
        toggleFavorite(false);
        break;
      }

      default: {
        return super.onContextItemSelected(item);
      }
    }

    return true;
  }

  /**
   * Refreshes the region id in the rubric params and the long-click setting after the
   * configuration or login state changes.
   */
  @Override
  public final void reloadData() {
    rubricParams.regId = App.getConfigId();
    adapter.longClickEnabled = App.isLoggedIn();
  }

  @Override
  protected final PresenterFactory<SearchListPresenter> createPresenterFactory() {
    return SearchListPresenter.getFactory();
  }

  //region Отображение

  @Override
  public final void setFirstPageLoading(boolean loading) {
    // With items shown, loading=true means a full reload: the spinner is started and the footer
    // hidden. loading=false means a next page: a loading footer is shown in the last row. With no
    // items, the empty view shows progress. Paging is re-enabled in every case.
    if (hasItems()) {
      if (loading) {
        if (!refreshLayout.isRefreshing()) {
          // Skips posting when the spinner is already running, for example after a pull by the
          // user.
          refreshLayout.post(new RefreshStarter(this));
        }

        adapter.hideFooter();
      } else {
        adapter.showLoadingFooter();
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
      }
    } else {
      showEmpty(true);
    }
    scrollListener.enabled = true;
  }

  @Override
  public final void showNoConnection(boolean loading) {
    if (hasItems()) {
      if (loading) {
        refreshLayout.setRefreshing(false);
        Toast.makeText(getContext(), R.string.error_connection, Toast.LENGTH_LONG).show();
      } else {
        adapter.showFooter(null);
      }
    } else {
      showConnectionError();
    }
    // Paging stays off until setFirstPageLoading enables it again, so scrolling does not repeat
    // failing requests.
    scrollListener.enabled = false;
  }

  /**
   * Applies the saved query's order and direction and then loads results with them. Later calls
   * are ignored once details have been loaded.
   */
  @Override
  public final void showQueryDetails(QueryDetails queryDetails) {
    if (!queryDetailsLoaded) {
      queryDetailsLoaded = true;

      Map<String, String> params = queryDetails.getParams();
      sortState.setSortByField(params.get(ORDER_PARAM), params.get(DIR_PARAM));

      getActivity().supportInvalidateOptionsMenu();

      presenter.updateParams(rubricParams, buildParams());
      presenter.restoreOrLoad(false);
    }
  }

  /**
   * advGroup.id 1 is treated as the first page. parentId is the total, and it is compared with the
   * count held after this page. Example with a total of 50: pages of 20, 20 and 10 give 20, 40 and
   * 50; the third check, 50 < 50, is false, so hasMore ends and the footer is hidden.
   */
  @Override
  public final void showPage(ExtendedAdvGroup advGroup) {
    // For the first page the current list is not counted because setAdvertisements replaces it.
    hasMore = ((((advGroup.id == 1L) ? 0 : adapter.advertisements.size()) + advGroup.items.size())
               < advGroup.parentId);
    if (!hasMore) {
      adapter.hideFooter();
    }

    // The first page replaces the list, the next ones are appended.
    if (advGroup.id == 1L) {
      queryName = advGroup.title;

      adapter.setAdvertisements(advGroup.items);
      resetSpecify();

      // Reselects the advertisement restored by id, or the first row, and then forgets it so later
      // pages do not move the selection.
      selectAdv(findSelectedPosition(), true);
      selectedAdv = null;

      if (!isQueryEmpty()) {
        setTitleText(getString(R.string.title_results, advGroup.categoryId));
      }
    } else {
      adapter.addItems(advGroup.items);

      // Shows the specify notification once, on the last appended page, when parentId is below
      // categoryId; the message includes parentId.
      if (!specifyShown && !hasMore && (advGroup.parentId < advGroup.categoryId)) {
        long searchSize = advGroup.parentId;
        specifyNotification.setText(getString(R.string.specify_message, searchSize));
        ViewAnimations.slide(specifyNotification, true, true,
                             getResources().getInteger(R.integer.medium_anim_time));
        specifyShown = true;
      }
    }

    // Crossfades from the empty view the first time items appear; otherwise it just hides the
    // empty view. With no items, the empty view offers to change the search.
    boolean hasItems = hasItems();
    if (hasItems) {
      if (recyclerView.getVisibility() != View.VISIBLE) {
        ViewAnimations.crossfade(recyclerView, emptyView, getResources().getInteger(R.integer.short_anim_time));
      } else {
        emptyView.setVisibility(View.GONE);
      }
    } else {
      showEmpty(false);
    }
    // Pull-to-refresh is allowed only over a non-empty list, and any running spinner is stopped.
    refreshLayout.setEnabled(hasItems);
    refreshLayout.setRefreshing(false);
  }

  @Override
  public final void refresh() {
    Toast.makeText(getActivity(), R.string.sr_saved, Toast.LENGTH_LONG).show();
  }

  @Override
  public final void showError(long id) {
    navigationController.showError(id, getString(R.string.sr_error_save_query));
  }

  /**
   * Marks the advertisement with this id as a favorite; an id not in the list is ignored by
   * setFavoriteAt.
   */
  @Override
  public final void showRubricById(long id) {
    setFavoriteAt(adapter.indexOfId(id), true);
  }

  @Override
  public final void showCategoryById(long id) {
    setFavoriteAt(adapter.indexOfId(id), false);
  }

  /**
   * Stores the favorite note on the advertisement and rebinds the visible row. A row off screen
   * picks the note up when it is bound again.
   */
  @Override
  public final void showListItem(IdName noteInfo) {
    int index = adapter.indexOfId(noteInfo.id);
    String note = noteInfo.name;
    if ((index >= 0) && (index < adapter.advertisements.size())) {
      AdvShort advShort = adapter.getAdvert(index);
      advShort.favRemark = note;

      SearchAdapter.AdvertHolder holder =
          (SearchAdapter.AdvertHolder) recyclerView.findViewHolderForAdapterPosition(index);
      if (holder != null) {
        holder.bindNote(note, index);
      }
    }
  }

  @Override
  public final void showSuccess() {
    showEmpty(true);
  }

  @Override
  public final void showFailure() {
    showConnectionError();
  }

  /**
   * A load error with items shown and no refresh running appears as a footer message and stops
   * paging. Otherwise the empty view shows the message with retry, and navigationController gets
   * no view when items are present.
   */
  @Override
  public final void onId(long id) {
    boolean reload = hasItems();
    String message = getString(R.string.sr_error_load_ads);
    if (reload && !refreshLayout.isRefreshing()) {
      // Footer.
      adapter.showFooter(message);
      adapter.notifyItemChanged(adapter.getItemCount() - 1);
      scrollListener.enabled = false;
    } else {
      emptyView.showMessage(message, getString(R.string.error_button), retryListener);
      navigationController.showEmptyError(id, reload ? null : emptyView, message);
    }

    selectedAdv = null;
    refreshLayout.setRefreshing(false);
  }

  //endregion

  //region Выбор адвера

  private void loadResults() {
    // Only an empty list with pages left triggers loading, so repeated onResume calls do not
    // reload a list that is already filled.
    if (hasMore && !hasItems()) {
      // A saved query id in the filter means the details are fetched first; showQueryDetails then
      // applies its sort and starts the real load.
      if (filterParams.containsKey(QUERY_PARAM) && !queryDetailsLoaded) {
        // Saved query: its details are loaded first.
        long queryId = Long.valueOf(filterParams.getValue(QUERY_PARAM));
        presenter.loadQueryDetails(queryId);
      } else {
        // Загрузка по параметрам.
        presenter.updateParams(rubricParams, buildParams());
        presenter.restoreOrLoad(false);
      }
    }
  }

  private boolean hasItems() {
    return (adapter.advertisements.size() > 0);
  }

  /**
   * Falls back to the first row when nothing is pending or the pending id is no longer in the
   * list.
   */
  private int findSelectedPosition() {
    if (selectedAdv != null) {
      int position = adapter.indexOfId(selectedAdv.advId);
      return (position >= 0) ? position : 0;
    }

    return 0;
  }

  /**
   * Works only on special devices. The parent is always told, with null for an out-of-range
   * position, but the highlight moves and true is returned only for a valid position.
   */
  private boolean selectAdv(int position, boolean isReplace) {
    boolean valid = false;
    if (isSpecialDevice) {
      List<AdvShort> list = adapter.advertisements;
      valid = (list != null) && (position >= 0) && (position < list.size());
      AdvShort advShort = valid ? list.get(position) : null;
      parentCallbacks.openShortWithFlag(advShort, rubricParams, isReplace);

      if (valid) {
        int prevIndex = adapter.selectedPosition;
        adapter.selectedPosition = position;
        refreshItem(prevIndex);
        refreshItem(position);
      }
    }

    return valid;
  }

  /**
   * Repaints a visible row directly; for a row off screen the adapter is notified so the row is
   * rebound later. Out-of-range positions, such as a previous selection of -1, are ignored.
   */
  private void refreshItem(int position) {
    if ((position >= 0) && (position < adapter.advertisements.size())) {
      SearchAdapter.AdvertHolder holder =
          (SearchAdapter.AdvertHolder) recyclerView.findViewHolderForAdapterPosition(position);
      if (holder != null) {
        holder.updateBackground(position);
      } else {
        adapter.notifyItemChanged(position);
      }
    }
  }

  /**
   * An out-of-range index, such as the negative result of indexOfId for an unknown id, is ignored.
   * Any change of favorite status also clears the note.
   */
  private void setFavoriteAt(int index, boolean favorite) {
    if ((index >= 0) && (index < adapter.advertisements.size())) {
      AdvShort advShort = adapter.getAdvert(index);
      advShort.favorite = favorite;
      advShort.favRemark = "";

      SearchAdapter.AdvertHolder holder =
          (SearchAdapter.AdvertHolder) recyclerView.findViewHolderForAdapterPosition(index);
      if (holder != null) {
        holder.advertView.setStarVisible(favorite);
        holder.hideNote();
      }
    }
  }

  //endregion

  //region Параметры

  private Params buildParams() {
    // Filter params without sorting; the current sort is added below.
    Set<String> excludedKeys = new HashSet<String>() {{
      add(ORDER_PARAM);
      add(DIR_PARAM);
    }};

    // Copies the filter pairs without order and dir, so a sort stored in the filter is not sent
    // twice; the current sort is then appended only if one is active.
    Params params = new Params(filterParams.pairs, excludedKeys);

    if (sortState.hasActiveSort()) {
      params.addParam(ORDER_PARAM, sortState.getActiveField());
      params.addParam(DIR_PARAM, sortState.getSortOrder());
    }

    return params;
  }

  /**
   * The stored id is reset to 0 after it has been sent to the presenter.
   */
  private void toggleFavorite(boolean add) {
    presenter.toggleFavorite(rubricParams, favoriteAdvId, add);
    favoriteAdvId = 0;
  }

  /**
   * A saved query is opened by its id; otherwise the host receives a copy of the filter pairs with
   * the rubric and description params.
   */
  private void openSearchEdit() {
    final String queryId = filterParams.getValue(QUERY_PARAM);
    if (queryId != null) {
      host.openItem(1, Long.parseLong(queryId));
    } else {
      host.openItemWithParams(1, rubricParams, new Params(filterParams.pairs), descParams);
    }
  }

  protected final void hideSpecify(boolean animate) {
    ViewAnimations.slide(specifyNotification, false, animate,
                         getResources().getInteger(R.integer.medium_anim_time));
  }

  /**
   * Hides the notification without animation and allows it to appear again for the next search.
   */
  private void resetSpecify() {
    hideSpecify(false);
    specifyShown = false;
  }

  //endregion

  private void showEmpty(boolean loading) {
    // loading=true shows a progress view; false shows the empty-result message with a button that
    // opens the search editor.
    recyclerView.setVisibility(View.GONE);
    if (loading) {
      emptyView.showProgress("");
    } else {
      emptyView.showMessage(getString(R.string.sr_empty_text), getString(R.string.sr_empty_button_text),
                            specifyListener);
    }
    emptyView.setVisibility(View.VISIBLE);
  }

  private void showConnectionError() {
    emptyView.showMessage(getString(R.string.error_connection), getString(R.string.error_button),
                          retryListener);
  }

  //region Интерфейсы

  public interface SearchResultHost extends ParamsCallbacks {
  }

  /**
   * Opens the clicked advertisement and marks it as selected.
   */
  public final class ItemClickListener implements View.OnClickListener {
    /**
     * Every device records the new selection, but only special devices repaint the previous and
     * new rows.
     */
    @Override
    public final void onClick(View view) {
      RecyclerView.LayoutParams holder = (RecyclerView.LayoutParams) view.getLayoutParams();
      final int position = holder.getViewAdapterPosition();
      if (position != RecyclerView.NO_POSITION) {
        AdvShort advShort = adapter.getAdvert(position);
        parentCallbacks.openShort(advShort, rubricParams);

        int prevPosition = adapter.selectedPosition;
        adapter.selectedPosition = position;
        if (isSpecialDevice) {
          refreshItem(prevPosition);
          refreshItem(position);
        }
      }
    }
  }

  /**
   * Clicks from the adapter's specify item request the next page directly.
   */
  private final class SpecifyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
      presenter.loadNextPage();
    }
  }

  public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    public final void onRefresh() {
      // A full reload starts only with no cache and no request in progress; otherwise the spinner
      // is stopped at once so it does not keep spinning.
      if (!SearchListPresenter.hasCache() && !presenter.isLoading()) {
        presenter.restoreOrLoad(true);
      } else {
        refreshLayout.setRefreshing(false);
      }
    }
  }

  /**
   * Requests the next page as the user scrolls near the end of the list. Setting enabled to false
   * after errors pauses it.
   */
  private final class AdsScrollListener extends RecyclerView.OnScrollListener {
    private int threshold = LOAD_TRESHOLD;
    boolean enabled = true;

    public AdsScrollListener() {
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
      final int itemCount = llm.getItemCount();
      int lastVisibleItem = llm.findLastVisibleItemPosition();
      // Example with threshold 5: with 20 items and last visible position 15, 20 - 15 = 5 ≤ 5, so
      // the next page loads; at position 14 the gap is 6 and nothing happens.
      if ((itemCount > threshold) && enabled && hasMore && !SearchListPresenter.hasCache()
          && !presenter.isLoading() && ((itemCount - lastVisibleItem) <= threshold)) {
        presenter.loadNextPage();
      }
    }
  }

  //endregion
}
