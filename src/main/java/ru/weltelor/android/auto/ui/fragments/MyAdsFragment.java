/*
 * Shows the user's own ads, or a filtered search within them, as a paged RecyclerView with
 * pull-to-refresh, sorting, saved queries and bulk show, hide, prolong and remove. onCreate takes
 * type, rubric, filter and description params from saved state or arguments. onResume calls
 * loadMore, which either asks for a saved query's details or gives the rubric and buildParams() to
 * the MyListPresenter and refreshes. The presenter answers through the MyListView callbacks
 * (showResult, setLoading, showOffline, onId, addIds, removeIds, hideIds and others). Bulk
 * operations start from an ActionMode over the adapter selection and run through
 * BulkAction.applyToAds, with actionPending and progressDialog linking a running operation to the
 * callback that ends it. When isSpecialDevice is true, the selected ad is also passed to the
 * parent fragment through openShortWithFlag.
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
import android.util.DisplayMetrics;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.sort.SortController;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.ui.SaveQueryDialog;
import ru.weltelor.android.auto.ui.StatusBarActionModeCallback;
import ru.weltelor.android.auto.ui.SwipeRefreshScrollListener;
import ru.weltelor.android.auto.ui.ToastNotifier;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;
import ru.weltelor.android.auto.model.objects.MyStatus;
import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.adapters.SearchResultsAdapter;
import ru.weltelor.android.auto.ui.callbacks.AdvertisementClicks;
import ru.weltelor.android.auto.ui.callbacks.ListController;
import ru.weltelor.android.auto.ui.callbacks.ParamsCallbacks;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.MyListPresenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.views.ConfirmDialogBuilder;
import ru.weltelor.android.auto.ui.views.InfoView;
import ru.weltelor.android.utils.library.NumberUtils;
import ru.weltelor.android.utils.library.ViewAnimations;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;
import ru.weltelor.android.utils.library.view.EmptyView;
import ru.weltelor.android.utils.library.view.ListDividerDecoration;

/**
 * The fragment receives its presenter's results through MyListView. onAttach casts the activity to
 * ListHost and the parent fragment to AdvertisementClicks, so hosting it anywhere else fails with
 * ClassCastException at attach time.
 */
public class MyAdsFragment extends BaseFragment
        implements ListController.RefreshListener, MyListPresenter.MyListView {
    /** тип экрана: список объявлений пользователя */
    private static final int TYPE_LIST = 1;
    /** тип экрана: результаты поиска */
    private static final int TYPE_SEARCH_RESULTS = 2;
    /** экран поиска, открываемый через хост */
    private static final int TYPE_SEARCH = 2;

    /**
     * Distinct bit values (1, 2, 4, 8, 32) record which lifecycle steps have run. Each teardown
     * method checks its flag first, so cleanup that touches fields built in the matching setup
     * step runs only after that step actually ran.
     */
    private static final int FLAG_ATTACHED = 1;
    private static final int FLAG_CREATED = 2;
    private static final int FLAG_VIEW_CREATED = 4;
    private static final int FLAG_ACTIVITY_CREATED = 8;
    private static final int FLAG_RESUMED = 32;

    /**
     * Ids for options and action-mode items. SORT_YEAR, SORT_DATE and SORT_PRICE double as the
     * keys passed to SortController in getIcon, toggleSort and setSort, so a menu item id and its
     * sort key are the same number.
     */
    private static final int MENU_SEARCH = 8;
    private static final int MENU_SAVE = 9;
    private static final int MENU_CHANGE = 10;
    private static final int MENU_NEW_SELECT = 11;
    private static final int MENU_SORT = 12;
    private static final int MENU_BULK_SHOW = 13;
    private static final int MENU_BULK_HIDE = 14;
    private static final int MENU_BULK_PROLONG = 15;
    private static final int MENU_BULK_REMOVE = 16;
    private static final int SORT_YEAR = 21;
    private static final int SORT_DATE = 22;
    private static final int SORT_PRICE = 23;

    /** описание элементов с расшифровкой параметров */
    private DescParams descParams;
    /** фильтровые параметры */
    private Params filterParams;
    /** параметры рубрики */
    private RubricParams rubricParams;
    /** презентер списка */
    private MyListPresenter presenter;
    /** способ отображения (список/поиск) */
    private int type = 1;

    /** сохраняет поисковые запросы */
    private SaveQueryDialog querySaver;
    /** менеджер сортировок */
    private SortController sortState;
    /** загружены ли детали сохраненного запроса */
    private boolean queryDetailsLoaded = false;

    /** статус объявлений пользователя */
    private MyStatus myStatus;
    /** куда передаются клики */
    private AdvertisementClicks parent;
    /** куда передаются нажатия кнопок */
    private ListHost host;
    /** текущее выбранное объявление (для спец. устройств) */
    private AdvShort selectedAdv;
    /** название текущего поиска */
    private String listTitle = "";
    /** есть ли еще данные для подгрузки */
    private boolean hasMore = true;

    /** экшн-модуль для продления объявлений */
    private ProlongAction prolongAction;
    /** экшн-модуль для скрытия объявлений */
    private HideAction hideAction;
    /** экшн-модуль для открытия объявлений */
    private ShowAction showAction;
    /** экшн-модуль для удаления объявлений */
    private RemoveAction removeAction;
    /** выбранные объявления для массовой операции */
    private Collection<AdvShort> chosenAds = new ArrayList<>();
    /** операция, ожидающая загрузки статуса */
    private BulkAction pendingAction;
    /** есть ли активная операция */
    private boolean actionPending = false;
    /** диалог блокировки экрана */
    private ProgressDialog progressDialog;

    /** pull-to-refresh */
    SwipeRefreshLayout swipeRefresh;
    /** плейсхолдер */
    private EmptyView emptyView;
    /** список */
    private RecyclerView recyclerView;
    /** адаптер результатов поиска */
    private SearchResultsAdapter adapter;

    /** View с текстом (тип текущего списка) */
    private InfoView infoView;
    /** action mode */
    private ActionMode actionMode;
    /** закрывать ли action mode, когда выделение становится пустым */
    private boolean selectionEnabled;

    /** слушатель клика на кнопку повторной загрузки */
    private View.OnClickListener retryListener;
    /** слушатель клика на кнопку плейсхолдера пустого списка */
    private View.OnClickListener emptyListener;
    /** слушатель скролла списка */
    private PagingScrollListener scrollListener;

    /**
     * Создает аргументы для экрана списка объявлений
     *
     * @param rubricPath текущий path элементов шаблона
     */
    public static Bundle newArgs(RubricParams rubricPath) {
        // Only the rubric path is stored, and no Type key is written, so onCreate and restoreState
        // fall back to TYPE_LIST for bundles built here.
        Bundle args = new Bundle();
        if (rubricPath != null) {
            args.putParcelable("RubricPath", rubricPath);
        }
        return args;
    }

    /**
     * Создает аргументы для экрана результатов поиска
     *
     * @param rubricPath текущий path элементов шаблона
     * @param filterParams фильтровые параметры
     * @param descParams расшифровка элементов шаблона
     */
    public static Bundle newArgsWithFilters(
            RubricParams rubricPath, Params filterParams,
            DescParams descParams) {
        Bundle args = newArgs(rubricPath);
        // Starts from newArgs so the rubric path is always present, then marks the screen as
        // search results; filter and description params are stored only when non-null.
        args.putInt("Type", TYPE_SEARCH_RESULTS);
        if (filterParams != null) {
            args.putParcelable("FilterParams", filterParams);
        }
        if (descParams != null) {
            args.putParcelable("DescParams", descParams);
        }
        return args;
    }

    /**
     * Returns null when RubricPath is missing. onCreateView reads rubricParams.rubric directly, so
     * every bundle used to build this screen has to carry a rubric path.
     */
    private static RubricParams readRubricParams(Bundle src) {
        return src.getParcelable("RubricPath");
    }

    private static Params readFilterParams(Bundle src) {
        // Always returns a new, non-null Params filled through addParams, which is why later code
        // calls containsKey and getValue on filterParams without null checks.
        Params filter = new Params();
        filter.addParams(src.<Params>getParcelable("FilterParams"));
        return filter;
    }

    private static DescParams readDescParams(Bundle src) {
        return src.getParcelable("DescParams");
    }

    private static AdvShort readSelectedAdv(Bundle src) {
        return src.getParcelable("SelectedAdv");
    }

    /**
     * Проверяет, отображаются ли на экране результаты поиска
     */
    public boolean isSearchMode() {
        // This comparison drives the search variant everywhere: the info label, the search title,
        // the save and change menu items, and the empty-state button that reopens the search form.
        return type == TYPE_SEARCH_RESULTS;
    }

    @Override
    protected final void setPresenter(Presenter presenterOrStub) {
        // The cast relies on createPresenterFactory returning MyListPresenter's factory; any other
        // presenter type would throw here.
        presenter = (MyListPresenter) presenterOrStub;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both references are cleared in onDetach, so callbacks that run after detach and use host
        // or parent would hit null.
        host = (ListHost) getActivity();
        parent = (AdvertisementClicks) getParentFragment();
        // Registration is paired with the setListener(null) call in onDetach, which happens before
        // super.onDetach so no auth callback reaches a detached fragment.
        authController.setListener(this);
        setFlag(FLAG_ATTACHED);
    }

    @Override
    public void onDetach() {
        authController.setListener(null);
        super.onDetach();
        // host and parent are cleared only if onAttach completed and set FLAG_ATTACHED.
        if (hasFlag(FLAG_ATTACHED)) {
            host = null;
            parent = null;
            toggleFlag(FLAG_ATTACHED);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 0 unless saved state holds an id. 0 matches none of the BulkAction ids (1 to 4),
        // so no pending action is restored in that case.
        int actionIdPending = 0;
        String order = null;
        String direction = null;
        // Saved state takes precedence over arguments. A recreated fragment therefore keeps the
        // type, filters, sort, selection, status and pending operation it had, not its original
        // launch arguments.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("Type", TYPE_LIST);
            rubricParams = readRubricParams(savedInstanceState);
            filterParams = readFilterParams(savedInstanceState);
            descParams = readDescParams(savedInstanceState);
            selectedAdv = readSelectedAdv(savedInstanceState);

            order = savedInstanceState.getString("order");
            direction = savedInstanceState.getString("direction");
            queryDetailsLoaded = savedInstanceState.getBoolean("queryDetailsLoaded");

            // MyStatus is kept across recreation so a pending prolong or show can still check its
            // limits without loading the status again.
            myStatus = savedInstanceState.getParcelable("myStat");
            actionPending = savedInstanceState.getBoolean("actionExecute");
            actionIdPending = savedInstanceState.getInt("pendingAction", 0);
            // Can be null because onSaveInstanceState writes chosenAds only when an action was
            // pending; the null check further down replaces it with an empty list.
            chosenAds = savedInstanceState.getParcelableArrayList("chosenAds");
        } else if (getArguments() != null) {
            type = getArguments().getInt("Type", TYPE_LIST);
            rubricParams = readRubricParams(getArguments());
            filterParams = readFilterParams(getArguments());
            descParams = readDescParams(getArguments());
            selectedAdv = readSelectedAdv(getArguments());
        }
        // All four action objects are rebuilt on every onCreate so that a restored pending action
        // id can be mapped back to one of them. ProlongAction reads the prolong periods from the
        // catalog dictionary in its constructor.
        prolongAction = new ProlongAction();
        hideAction = new HideAction();
        showAction = new ShowAction();
        removeAction = new RemoveAction();
        // Maps the saved id back to an action object. showStatus later runs this action on the
        // restored chosenAds once the status arrives.
        if (actionIdPending > 0) {
            switch (actionIdPending) {
                case BulkAction.PROLONG:
                    pendingAction = prolongAction;
                    break;
                case BulkAction.HIDE:
                    pendingAction = hideAction;
                    break;
                case BulkAction.SHOW:
                    pendingAction = showAction;
                    break;
                case BulkAction.REMOVE:
                    pendingAction = removeAction;
                    break;
            }
        }
        // chosenAds must never be null: applyToAds, showError and the prolong and show checks all
        // use it directly.
        if (chosenAds == null) {
            chosenAds = new ArrayList<>();
        }

        // The retry button on error placeholders goes through loadMore, so it only reloads when
        // the list is empty and more data is expected.
        retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        };

        // In search mode the empty-list button reopens the search (by saved query id or by the
        // current filters); otherwise it closes the activity.
        emptyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearchMode()) {
                    openSearchResults();
                } else {
                    getActivity().supportFinishAfterTransition();
                }
            }
        };

        // восстанавливаем сортировку: из сохраненного состояния, из фильтра или по умолчанию
        sortState = new SortController(getActivity());
        // Sort is restored in order of priority. Saved order and direction come first. Next come
        // the order and dir keys carried in the filter. Otherwise the sort falls back to SORT_DATE
        // with the false flag.
        if (order != null && direction != null) {
            sortState.setSortByField(order, direction);
        } else if (filterParams.containsKey("order")) {
            sortState.setSortByField(filterParams.getValue("order"), filterParams.getValue("dir"));
        } else {
            sortState.setSort(SORT_DATE, false);
        }
        // Sort changes made through sortState are reported to the user by this ToastNotifier.
        sortState.listener = new ToastNotifier(getActivity());
        // The adapter and scroll listener live as long as the fragment, not the view, so loaded
        // items survive onDestroyView and onCreateView.
        adapter = new SearchResultsAdapter(
                new ItemClickListener(), new LongClickListener(), new RetryClickListener());
        scrollListener = new PagingScrollListener();

        // querySaver is dismissed in onDestroy; setHasOptionsMenu enables onCreateOptionsMenu and
        // onOptionsItemSelected.
        querySaver = new SaveQueryDialog(getActivity());
        setHasOptionsMenu(true);
        setFlag(FLAG_CREATED);
    }

    @Override
    protected final String getScreenName() {
        return "MyAdsFragment";
    }

    @Override
    protected final AnalyticsParamsBuilder createScreenInfo() {
        AnalyticsParamsBuilder info = new AnalyticsParamsBuilder();
        info.category = "My";
        info.action = "Advertise";
        // Screen analytics carry the fixed category and action plus the current interface
        // orientation.
        return info.put("InterfaceOrientation", getOrientation());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any prolong or remove dialog still showing, the save-query dialog and the
        // action mode, but only if onCreate ran and built these objects.
        if (hasFlag(FLAG_CREATED)) {
            if (prolongAction.prolongDialog != null) {
                prolongAction.prolongDialog.dismiss();
            }
            if (removeAction.dialog != null) {
                removeAction.dialog.dismiss();
            }
            querySaver.dismiss();
            finishActionMode();
            toggleFlag(FLAG_CREATED);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.common_category_list, container, false);
        // The adapter outlives the view, so its tabletMode is synced with isSpecialDevice on every
        // view creation. All rows are rebound only when the mode actually changed.
        if (adapter.tabletMode != isSpecialDevice) {
            adapter.tabletMode = isSpecialDevice;
            adapter.notifyDataSetChanged();
        }
        TextView categoryView = (TextView) root.findViewById(R.id.category);
        // setBackgroundResource can replace a view's padding with the drawable's own padding, so
        // the header's padding is captured first and put back right after.
        Rect padding = new Rect(
                categoryView.getPaddingLeft(), categoryView.getPaddingTop(),
                categoryView.getPaddingRight(), categoryView.getPaddingBottom());
        categoryView.setBackgroundResource(
                isSpecialDevice ? R.drawable.ui_list_header_split : R.drawable.ui_list_header);
        categoryView.setPadding(padding.left, padding.top, padding.right, padding.bottom);

        // The header text is the rubric title looked up from rubric and subrubric, which requires
        // rubricParams to be non-null.
        categoryView.setText(App.getCatalogDictionary().getRubricTitle(rubricParams.rubric, rubricParams.subrubric));
        infoView = (InfoView) root.findViewById(R.id.type);
        infoView.setVisibility(isSearchMode() ? View.VISIBLE : View.GONE);
        infoView.setText(R.string.my_ads_search_label);

        emptyView = (EmptyView) root.findViewById(R.id.empty);
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        // The paging listener is added here and removed again by clearOnScrollListeners in
        // onDestroyView, together with the refresh-layout scroll listener added below.
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.ptr_layout);
        swipeRefresh.setOnRefreshListener(new PullToRefreshListener());
        swipeRefresh.setColorSchemeResources(R.color.accent);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A pull of 128 dp is needed to trigger refresh; at density 2.0 this gives (int)(2.0 ×
        // 128) = 256 px.
        int minDistance = (int) (metrics.density * 128.0F);
        swipeRefresh.setDistanceToTriggerSync(minDistance);
        recyclerView.addOnScrollListener(new SwipeRefreshScrollListener(swipeRefresh));

        // настраиваем диалог-прелоадер
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.my_progress_dialog_message));
        progressDialog.setCancelable(false);

        // When isSpecialDevice is true, the list gets a right border next to the details pane; 0
        // removes any background otherwise.
        recyclerView.setBackgroundResource(isSpecialDevice ? R.drawable.list_item_border_right : 0);
        setFlag(FLAG_VIEW_CREATED);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (hasFlag(FLAG_VIEW_CREATED)) {
            // Scroll listeners are removed and the dialog dismissed only when the view was
            // actually created.
            recyclerView.clearOnScrollListeners();
            progressDialog.dismiss();
            toggleFlag(FLAG_VIEW_CREATED);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar title is set only while attached; it reads "search" in search mode and "my
        // ads" otherwise.
        if (hasFlag(FLAG_ATTACHED)) {
            int titleId = isSearchMode() ? R.string.ab_search : R.string.title_my_ads;
            setTitleText(getString(titleId));
            setFlag(FLAG_ACTIVITY_CREATED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When isSpecialDevice is true and rows are loaded but none is selected, the row of the
        // remembered selectedAdv, or row 0, is selected and opened in the details pane with
        // pending=false.
        if (isSpecialDevice && hasItems() && !adapter.hasSelection()) {
            int position = findSelectedPosition();
            AdvShort advShort = adapter.getItem(position);
            adapter.setSelectedPosition(position);
            parent.openShortWithFlag(advShort, rubricParams, false);
        }
        // loadMore does nothing if the list already has rows or hasMore is false, so resuming a
        // filled screen does not reload it.
        loadMore();
        setFlag(FLAG_RESUMED);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasFlag(FLAG_RESUMED)) {
            toggleFlag(FLAG_RESUMED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("RubricPath", rubricParams);
        outState.putParcelable("FilterParams", filterParams);
        outState.putParcelable("DescParams", descParams);
        outState.putInt("Type", type);
        // A live adapter selection takes priority over the remembered selectedAdv, so the ad
        // selected at save time is the one reselected after recreation.
        outState.putParcelable("SelectedAdv", adapter.hasSelection() ? adapter.getSelectedItem() : selectedAdv);

        // Sort is saved only when active; without it, onCreate rebuilds the sort from the filter's
        // order key or the date default.
        if (sortState != null && sortState.hasActiveSort()) {
            outState.putString("order", sortState.getActiveField());
            outState.putString("direction", sortState.getSortOrder());
        }
        outState.putBoolean("queryDetailsLoaded", queryDetailsLoaded);

        outState.putParcelable("myStat", myStatus);
        outState.putBoolean("actionExecute", actionPending);
        // The action id and chosen ads are saved together so onCreate can restore pendingAction
        // and showStatus can run it on the same ads.
        if (pendingAction != null) {
            outState.putInt("pendingAction", pendingAction.getActionId());
            outState.putParcelableArrayList("chosenAds", new ArrayList<>(chosenAds));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No items are added until App is initialized, which also skips calling super.
        if (App.isInitialized()) {
            SubMenu sortMenu = menu.addSubMenu(Menu.NONE, MENU_SORT, 1000, R.string.ab_filter);
            // Each sort item shows its icon from sortState, so a menu rebuild after
            // supportInvalidateOptionsMenu picks up the current sort state.
            MenuItemCompat.setShowAsAction(sortMenu.add(
                    Menu.NONE, SORT_YEAR, 0, R.string.ab_filter_year)
                    .setIcon(sortState.getIcon(SORT_YEAR)), MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
            MenuItemCompat.setShowAsAction(sortMenu.add(
                    Menu.NONE, SORT_DATE, 0, R.string.ab_filter_date)
                    .setIcon(sortState.getIcon(SORT_DATE)), MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
            MenuItemCompat.setShowAsAction(sortMenu.add(
                            Menu.NONE, SORT_PRICE, 0, R.string.ab_filter_price)
                            .setIcon(sortState.getIcon(SORT_PRICE)),
                    MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
            MenuItem menuMain = sortMenu.getItem();
            menuMain.setIcon(R.drawable.ic_filter_list_white_24dp);
            MenuItemCompat.setShowAsAction(menuMain, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

            // Search is offered only from the plain list; in search mode, save and change query
            // are offered instead.
            if (!isSearchMode()) {
                MenuItem search = menu.add(Menu.NONE, MENU_SEARCH, 1000, R.string.ab_search)
                        .setIcon(R.drawable.ic_search_white_24dp);
                MenuItemCompat.setShowAsAction(search, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            }

            MenuItem select = menu.add(Menu.NONE, MENU_NEW_SELECT, 0, R.string.ab_my_select);
            MenuItemCompat.setShowAsAction(select, MenuItemCompat.SHOW_AS_ACTION_NEVER);

            if (isSearchMode()) {
                MenuItem save = menu.add(Menu.NONE, MENU_SAVE, 0, R.string.ab_save_query);
                MenuItemCompat.setShowAsAction(save, MenuItemCompat.SHOW_AS_ACTION_NEVER);
                MenuItem change = menu.add(Menu.NONE, MENU_CHANGE, 0, R.string.ab_change_query);
                MenuItemCompat.setShowAsAction(change, MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case MENU_SEARCH:
                // Opens the search screen with a copy of the current filter pairs, so edits there
                // do not alter this fragment's filterParams.
                host.openItemWithParams(TYPE_SEARCH, rubricParams,
                        new Params(filterParams.pairs), descParams);
                break;
            case SORT_DATE:
            case SORT_PRICE:
            case SORT_YEAR:
                int sortId = item.getItemId();
                // After toggling, when isSpecialDevice is true the details pane is cleared
                // (NO_POSITION opens null); otherwise the menu is rebuilt to refresh sort icons.
                // The list is then emptied and refetched from the first page with the new order.
                sortState.toggleSort(sortId);
                if (isSpecialDevice) {
                    removeAdvAt(RecyclerView.NO_POSITION, false);
                } else {
                    getActivity().supportInvalidateOptionsMenu();
                }
                adapter.clear();
                hasMore = true;
                presenter.setFilter(rubricParams, buildParams());
                presenter.refresh(false);
                break;
            case MENU_SAVE:
                // A filter that already has a query key came from a saved query, so saving is
                // refused with a toast.
                if (filterParams.containsKey("query")) {
                    Toast.makeText(getActivity(), R.string.sr_already_saved, Toast.LENGTH_LONG).show();
                } else {
                    // Saves the full request (filters plus current sort) under the title from the
                    // last first page.
                    querySaver.show(rubricParams, buildParams(), listTitle);
                }
                break;
            case MENU_CHANGE:
                openSearchResults();
                break;
            case MENU_NEW_SELECT:
                // Started with selectionEnabled=false, so unchecking every row keeps this mode
                // open, unlike a mode started by long press.
                startActionMode(false);
                updateActionTitle();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Меняет параметры для рубрики
     *
     * @param args аргументы с новыми параметрами поиска
     */
    @Override
    public final void restoreState(Bundle args) {
        // Replaces type and all params from the new bundle and sets the search title. It then
        // clears the list and forces the saved-query details to be fetched again.
        type = args.getInt("Type", TYPE_LIST);
        rubricParams = readRubricParams(args);
        filterParams = readFilterParams(args);
        descParams = readDescParams(args);
        setTitleText(getString(R.string.ab_search));
        if (infoView != null) {
            infoView.setVisibility(isSearchMode() ? View.VISIBLE : View.GONE);
        }
        adapter.clear();
        hasMore = true;
        queryDetailsLoaded = false;

        // When not resumed, no load happens here; onResume's loadMore fetches with the new params
        // later.
        if (hasFlag(FLAG_RESUMED)) {
            trackScreen();
            loadMore();
        }
    }

    @Override
    public final void reloadData() {
        // Called to reload after the data changes. It closes selection, rebuilds the menu and
        // copies the current auth token into rubricParams. It also empties the details pane before
        // clearing the list.
        finishActionMode();
        getActivity().supportInvalidateOptionsMenu();
        rubricParams.token = App.getAuthManager().store.getAuthData().token;
        parent.openShortWithFlag(null, null, false);
        adapter.clear();
        hasMore = true;
        queryDetailsLoaded = false;

        if (hasFlag(FLAG_RESUMED)) {
            loadMore();
        }
    }

    @Override
    protected final PresenterFactory<MyListPresenter> createPresenterFactory() {
        return MyListPresenter.getFactory();
    }

    /**
     * Завершает режим выделения
     */
    @Override
    public final void onDrawerStateChanged() {
        finishActionMode();
    }

    @Override
    public final void showPreloader() {
        // The blocking dialog appears only while a bulk operation is in flight; ordinary loading
        // uses the swipe indicator or the empty placeholder.
        if (actionPending) {
            progressDialog.show();
        }
    }

    @Override
    public final void showDetails(QueryDetails details) {
        // Handled only once per query, because queryDetailsLoaded stays true until restoreState or
        // reloadData resets it. The saved query's order and dir become the sort, the menu is
        // rebuilt and the list is fetched.
        if (!queryDetailsLoaded) {
            queryDetailsLoaded = true;
            Map<String, String> params = details.getParams();
            sortState.setSortByField(params.get("order"), params.get("dir"));
            getActivity().supportInvalidateOptionsMenu();
            presenter.setFilter(rubricParams, buildParams());
            presenter.refresh(false);
        }
    }

    @Override
    public final void showEmpty() {
        // Reacts only when a bulk operation was pending. The selection is kept in selectedAdv so
        // findSelectedPosition can restore it after the list is cleared and refreshed with cleared
        // caches.
        if (actionPending) {
            progressDialog.hide();
            actionPending = false;
            selectedAdv = adapter.getSelectedItem();
            removeAdvAt(RecyclerView.NO_POSITION, false);
            adapter.clear();
            hasMore = true;
            MyListPresenter.clearCaches();
            presenter.refresh(true);
        }
    }

    @Override
    public final void addIds(List<Long> ids) {
        // Ends the pending operation if there is one; the same callback also arrives without one,
        // in which case only the rows are updated.
        if (actionPending) {
            progressDialog.hide();
            actionPending = false;
        }
        // находим все айди в списке и ставим метку на показ
        for (long id : ids) {
            // Each id found in the list is marked visible and its bound row is updated; ids not
            // currently loaded are ignored.
            int position = adapter.findPositionById(id);
            if (position >= 0) {
                adapter.getItem(position).visible = true;
                updateItemState(position);
            }
        }
    }

    @Override
    public final void removeIds(List<Long> ids) {
        if (actionPending) {
            progressDialog.hide();
            actionPending = false;
        }
        // находим все айди в списке и ставим метку на скрытие
        for (long id : ids) {
            // Mirror of addIds: each id found in the list is marked not visible.
            int position = adapter.findPositionById(id);
            if (position >= 0) {
                adapter.getItem(position).visible = false;
                updateItemState(position);
            }
        }
    }

    /**
     * Unlike addIds and removeIds, this removes the rows themselves. For example, with ids [5, 9]
     * and only 5 loaded, just the row of ad 5 is removed.
     */
    @Override
    public final void hideIds(List<Long> ids) {
        if (actionPending) {
            progressDialog.hide();
            actionPending = false;
        }
        // находим все айди в списке и убираем их из списка
        AdvShort selectedItem = adapter.getSelectedItem();
        // Worked out before removal because removing rows changes positions and may drop the
        // selected item.
        boolean shouldRemoveSelected = selectedItem != null
                && ids.contains(selectedItem.advId);
        ArrayList<Integer> positions = new ArrayList<>();
        for (Long id : ids) {
            int position = adapter.findPositionById(id.longValue());
            if (position != RecyclerView.NO_POSITION) {
                positions.add(position);
            }
        }
        adapter.removePositions(positions);
        if (shouldRemoveSelected) {
            // Reselects at the adapter's selectedPosition after removal; if that no longer indexes
            // a row, the details pane receives null.
            removeAdvAt(adapter.selectedPosition, true);
        }

        // загружаем айтемы с самого начала, если удалили все
        if (!hasItems()) {
            hasMore = true;
            MyListPresenter.clearCaches();
            presenter.refresh(true);
        }
    }

    @Override
    public final void showLoadError(long requestId, String message) {
        // Load errors reach navigationController only while a bulk operation was pending;
        // otherwise this callback does nothing.
        if (actionPending) {
            progressDialog.hide();
            actionPending = false;
            navigationController.showError(requestId, message);
        }
    }

    @Override
    public final void setLoading(boolean loading) {
        // With rows present, starting a load shows the swipe indicator and hides the footer, and
        // finishing shows an empty footer row. With no rows, a progress placeholder replaces the
        // list either way.
        if (hasItems()) {
            if (loading) {
                if (!swipeRefresh.isRefreshing()) {
                    // setRefreshing is posted to the layout's message queue instead of being
                    // called directly.
                    swipeRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(true);
                        }
                    });
                }
                adapter.hideFooter();
            } else {
                adapter.footerVisible = true;
                adapter.showFooterMessage = false;
                adapter.footerMessage = null;
                // The footer is the adapter's last item, so only that position is rebound.
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        } else {
            // список пуст — показываем плейсхолдер загрузки
            showEmptyState(true);
        }
        // Every loading update re-enables paging that showOffline or onId may have turned off.
        scrollListener.canLoadMore = true;
    }

    @Override
    public final void showOffline(boolean cache) {
        // With rows and cache=true, the refresh spinner stops and a toast reports the connection
        // error. With rows and no cache, the footer shows its default message; with no rows, the
        // placeholder shows a retry.
        if (hasItems()) {
            if (cache) {
                swipeRefresh.setRefreshing(false);
                Toast.makeText(getContext(), R.string.error_connection,
                        Toast.LENGTH_LONG).show();
            } else {
                adapter.showFooter((String) null);
            }
        } else {
            showConnectionError();
        }
        // Paging stays off until the next setLoading, so scrolling doesn't fire requests while
        // offline.
        scrollListener.canLoadMore = false;
    }

    @Override
    public final void showStatus(MyStatus myStatus) {
        // Stores the status that the prolong and show limits check, then runs the action that was
        // waiting for it.
        progressDialog.hide();
        this.myStatus = myStatus;
        if (pendingAction != null) {
            // A copy is passed because applyToAds clears the fragment's chosenAds before iterating
            // its argument; passing the field itself would iterate an emptied list.
            pendingAction.applyToAds(new ArrayList<>(chosenAds));
            pendingAction = null;
        }
    }

    @Override
    public final void showError(long requestId) {
        // A failed status load drops the waiting action and its ads, so a later status does not
        // run it.
        pendingAction = null;
        chosenAds.clear();
        progressDialog.hide();
        navigationController.showError(requestId, getString(R.string.error_default));
    }

    @Override
    public final void showResult(ExtendedAdvGroup items) {
        // New rows may change which bulk items apply, so the count and menu are refreshed.
        if (actionMode != null) {
            updateActionTitle();
            actionMode.invalidate();
        }

        // есть ли еще страницы для подгрузки
        hasMore = !items.items.isEmpty()
                && (items.id == 1L ? 0 : adapter.getItems().size()) + items.items.size() < items.parentId;
        if (!hasMore) {
            adapter.hideFooter();
        }

        // A group with id 1 replaces the list; any other id is appended.
        if (items.id == 1L) {
            listTitle = items.title;
            adapter.setItems(items.items);
            // After replacing, the remembered ad's row, or row 0, is selected again and shown with
            // pending=true. selectedAdv is then cleared because it has been applied.
            removeAdvAt(findSelectedPosition(), true);
            selectedAdv = null;
            if (isSearchMode()) {
                // The results title is formatted with items.categoryId.
                setTitleText(getString(R.string.title_results, items.categoryId));
            }
        } else {
            adapter.appendItems(items.items);
        }

        boolean hasItems = hasItems();
        if (hasItems) {
            // The list fades in over the placeholder only when it was hidden; otherwise the
            // placeholder is just hidden.
            if (recyclerView.getVisibility() != View.VISIBLE) {
                ViewAnimations.crossfade(recyclerView, emptyView,
                        getResources().getInteger(R.integer.short_anim_time));
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            showEmptyState(false);
        }

        // Pull-to-refresh is allowed only with rows present; an empty list shows its own
        // placeholder button instead.
        swipeRefresh.setEnabled(hasItems);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public final void showAdvertisement(Advertisement ad) {
        // Updates an already loaded row in place from the full ad; ads not in the list are
        // ignored.
        int position = adapter.findPositionById(ad.advId);
        if (position >= 0) {
            AdvShort adv = adapter.getItem(position);
            // Computed before copying, from title, price, inState, moderate and the new flag only.
            // Changes to other copied fields update the data without redrawing the row.
            boolean changed = !adv.optTitle.equals(ad.title) || adv.price != ad.price
                    || adv.inState != ad.inState || adv.moderate != ad.moderate
                    || adv.newState != ad.isNew;

            adv.advId = ad.advId;
            adv.userId = ad.userId;
            adv.brand = ad.brandId;
            adv.model = ad.modelId;
            adv.tags = ad.modifications;
            adv.year = ad.year;
            adv.mileage = ad.mileage;
            adv.color = ad.color;
            adv.metallic = ad.metallic;
            adv.rudder = ad.rudder;
            adv.gearbox = ad.gearbox;
            adv.drive = ad.drive;
            adv.bodyType = ad.bodyType;
            adv.status = ad.status;
            adv.engineCapacity = ad.engineCapacity;
            adv.enginePower = ad.enginePower;
            adv.fuel = ad.fuel;
            adv.engineType = ad.engineType;
            adv.destiny = ad.destiny;
            adv.capacity = ad.capacity;
            adv.vanVolume = ad.vanVolume;
            adv.seats = ad.seats;
            adv.cabinType = ad.cabinType;
            adv.axisCount = ad.axisCount;
            adv.motoHours = ad.motoHours;
            adv.displacement = ad.displacement;
            adv.name = ad.name;
            adv.seasonality = ad.seasonality;
            adv.spikes = ad.spikes;
            adv.diameter = ad.diameter;
            adv.wheelWidth = ad.wheelWidth;
            adv.width = ad.width;
            adv.height = ad.height;
            adv.count = ad.count;
            adv.type = ad.type;
            adv.material = ad.material;
            adv.holesCount = ad.holeCount;
            adv.holeDiameter = ad.holeDiameter;
            adv.sortie = ad.sortie;
            adv.price = ad.price;
            adv.chaffer = ad.chaffer;
            adv.dateCreate = ad.dateCreate;
            adv.dateValid = ad.dateValid;
            adv.dateUpdate = ad.dateUpdate;
            adv.visible = ad.visible;
            adv.inState = ad.inState;
            adv.optTitle = ad.title;
            adv.newState = ad.isNew;
            adv.moderate = ad.moderate;
            adv.important = ad.important;
            adv.favorite = ad.favorite;
            adv.favRemark = ad.favRemark;
            adv.exchange = ad.exchange;
            adv.cityCode = ad.cityName;
            // Only a change in one of those five fields triggers a rebind.
            if (changed) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public final void showComplete() {
        Toast.makeText(getActivity(), R.string.sr_saved, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showFailure(long requestId) {
        navigationController.showError(requestId, getString(R.string.sr_error_save_query));
    }

    @Override
    public final void showSuccess() {
        // Shown while saved-query details load: the list is replaced by the progress placeholder.
        showEmptyState(true);
    }

    @Override
    public final void showFailure() {
        // Shown when there is no connection for loading saved-query details.
        showConnectionError();
    }

    @Override
    public final void onId(long requestId) {
        boolean hasItems = hasItems();
        String message = getString(R.string.my_load_failed);
        // When the list is empty or a refresh was running, the error goes to the placeholder with
        // a retry; navigationController gets the placeholder only for an empty list. Otherwise it
        // becomes a footer message and paging stops.
        if (!hasItems || swipeRefresh.isRefreshing()) {
            emptyView.showMessage(message, getString(R.string.error_button), retryListener);
            navigationController.showEmptyError(requestId, hasItems ? null : emptyView, message);
        } else {
            adapter.showFooter(message);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            scrollListener.canLoadMore = false;
        }

        // A failed load drops the remembered selection, and the refresh spinner always stops.
        selectedAdv = null;
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Загружает список, если он еще пуст
     */
    private void loadMore() {
        // Runs only for an empty list that may have more data. A saved query whose details are not
        // yet loaded first fetches details, and showDetails then starts the list load; all other
        // cases fetch the list directly.
        if (hasMore && !hasItems()) {
            boolean shouldLoadDetails = filterParams.containsKey("query") && !queryDetailsLoaded;
            if (shouldLoadDetails) {
                long queryId = Long.valueOf(filterParams.getValue("query"));
                // Results go through presenter.view, which is null while no view is attached to
                // the presenter, hence the checks.
                if (App.getNetworkChecker().checkConnection(false)) {
                    if (presenter.view != null) {
                        presenter.view.showSuccess();
                    }
                    // No new details request is started while one is already loading.
                    if (!MyListPresenter.isDetailsLoading()) {
                        App.getQueryRepository().loadDetails(queryId);
                    }
                } else if (presenter.view != null) {
                    presenter.view.showFailure();
                }
            } else {
                presenter.setFilter(rubricParams, buildParams());
                presenter.refresh(false);
            }
        }
    }

    /**
     * Открывает результаты поиска (список запроса или экран изменения)
     */
    private void openSearchResults() {
        // A saved query is reopened by its id; otherwise the search form gets the current rubric,
        // filters and descriptions.
        String queryId = filterParams.getValue("query");
        if (queryId != null) {
            host.openItem(TYPE_SEARCH, Long.parseLong(queryId));
        } else {
            host.openItemWithParams(TYPE_SEARCH, rubricParams, filterParams, descParams);
        }
    }

    /**
     * Находит позицию выбранного объявления (или 0, если его нет в списке)
     */
    private int findSelectedPosition() {
        // Falls back to 0 when nothing is remembered or the remembered ad isn't loaded; for
        // example, an ad now at row 7 gives 7, and a missing one gives 0.
        int selected = 0;
        if (selectedAdv != null) {
            int newPosition = adapter.findPositionById(selectedAdv.advId);
            if (newPosition >= 0) {
                selected = newPosition;
            }
        }
        return selected;
    }

    /**
     * Возвращает, есть ли в списке элементы
     *
     * @return состояние списка
     */
    private boolean hasItems() {
        // Counts only data items, as returned by getItems.
        return adapter.getItems().size() > 0;
    }

    /**
     * Создает параметры запроса из фильтровых параметров с учетом текущей сортировки
     *
     * @return полный список параметров запроса
     */
    private Params buildParams() {
        // Drops order and dir from the stored filter and adds the current sort instead, so the
        // request always follows sortState. With no active sort, neither key is sent even if the
        // filter had them.
        final Set<String> except = new HashSet<String>() {
            {
                add("order");
                add("dir");
            }
        };
        Params params = new Params(filterParams.pairs, except);
        if (sortState.hasActiveSort()) {
            params.addParam("order", sortState.getActiveField());
            params.addParam("dir", sortState.getSortOrder());
        }
        return params;
    }

    /**
     * Выбирает объявление в списке и передает его в сплит-детали
     *
     * @param position позиция выбираемого объявления
     * @param pending ожидается ли загрузка данных
     * @return было ли выбрано объявление
     */
    private boolean removeAdvAt(int position, boolean pending) {
        // Only acts when isSpecialDevice is true; returns false otherwise. Any position outside
        // the list, including NO_POSITION, sends null to the details pane and leaves the adapter
        // selection unchanged. A valid position is opened, selected and redrawn.
        boolean removed = false;
        if (isSpecialDevice) {
            List<AdvShort> adverts = adapter.getItems();
            removed = adverts != null && position >= 0 && position < adverts.size();
            AdvShort removedAd = removed ? adverts.get(position) : null;
            parent.openShortWithFlag(removedAd, rubricParams, pending);
            if (removed) {
                adapter.setSelectedPosition(position);
                rebindItem(position);
            }
        }
        return removed;
    }

    /**
     * Обновляет данные отображаемого айтема
     *
     * @param position позиция в списке
     */
    private void rebindItem(int position) {
        // A bound row only has its background refreshed directly; an unbound one is marked changed
        // so it redraws when bound. Out-of-range positions are ignored.
        if (position >= 0 && position < adapter.getItems().size()) {
            SearchResultsAdapter.AdvShortViewHolder holder =
                    (SearchResultsAdapter.AdvShortViewHolder)
                            recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.updateBackground(position);
            } else {
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Обновляет возможные состояния объявления
     *
     * @param position позиция в списке
     */
    private void updateItemState(int position) {
        // Only rows currently bound get the new state; nothing is done for the others.
        if (position >= 0 && position < adapter.getItems().size()) {
            SearchResultsAdapter.AdvShortViewHolder holder =
                    (SearchResultsAdapter.AdvShortViewHolder)
                            recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                AdvShort ad = adapter.getItem(position);
                holder.advView.setState(ad);
            }
        }
    }

    private void startActionMode(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        ActionModeCallback actionModeCallback = new ActionModeCallback();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Requires an AppCompatActivity host; the returned mode is kept so list clicks know
        // selection mode is on.
        actionMode = activity.startSupportActionMode(actionModeCallback);
    }

    private void updateActionTitle() {
        // The title is the number of selected rows. actionMode must be non-null here, so every
        // caller runs this after startActionMode or only while a mode exists.
        actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()));
    }

    private void finishActionMode() {
        if (actionMode != null) {
            // Finishing triggers onDestroyActionMode, which clears the selection; the field is
            // nulled here as well for calls that finish it early.
            actionMode.finish();
            actionMode = null;
        }
    }

    public interface ListHost extends ParamsCallbacks { }

    /**
     * Скрывает список и показывает плейсхолдер загрузки или пустого списка
     */
    private void showEmptyState(boolean emptyLoading) {
        // emptyLoading=true shows a progress placeholder. false shows the empty message, whose
        // text and button depend on search mode and whose button uses emptyListener.
        recyclerView.setVisibility(View.GONE);
        if (emptyLoading) {
            emptyView.showProgress("");
        } else {
            int message = isSearchMode() ? R.string.sr_empty_text : R.string.my_empty_text;
            int buttonText = isSearchMode() ? R.string.sr_empty_button_text : R.string.eav_error_button_back_text;
            emptyView.showMessage(getString(message), getString(buttonText), emptyListener);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Показывает ошибку подключения
     */
    private void showConnectionError() {
        // Only changes the placeholder's content; visibility of the list and placeholder is left
        // as it is.
        emptyView.showMessage(getString(R.string.error_connection),
                getString(R.string.error_button), retryListener);
    }

    /**
     * Задает меню массовых операций для action mode
     */
    private final class ActionModeCallback extends StatusBarActionModeCallback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);
            // Show is offered only if some selected ad is hidden, and hide only if some is
            // visible. Prolong and remove need any selection. For example, one visible and one
            // hidden ad enable all four items, and an empty selection hides them all.
            List<AdvShort> selected = adapter.getSelectedItems();
            boolean hasHidden = false;
            boolean hasOpen = false;
            for (AdvShort adv : selected) {
                if (adv.visible) {
                    hasOpen = true;
                } else {
                    hasHidden = true;
                }
            }
            boolean canLock = !selected.isEmpty();

            MenuItem show = menu.add(Menu.NONE, MENU_BULK_SHOW, 0, R.string.ab_my_show)
                    .setIcon(R.drawable.ic_visibility_white_24dp);
            MenuItemCompat.setShowAsAction(show, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            setItemVisible(show, canLock && hasHidden);

            MenuItem hide = menu.add(Menu.NONE, MENU_BULK_HIDE, 0, R.string.ab_my_hide)
                    .setIcon(R.drawable.ic_visibility_off_white_24dp);
            MenuItemCompat.setShowAsAction(hide, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            setItemVisible(hide, canLock && hasOpen);

            MenuItem prolong = menu.add(Menu.NONE, MENU_BULK_PROLONG, 0, R.string.ab_my_prolong)
                    .setIcon(R.drawable.ic_update_white_24dp);
            MenuItemCompat.setShowAsAction(prolong, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            setItemVisible(prolong, canLock);

            MenuItem remove = menu.add(Menu.NONE, MENU_BULK_REMOVE, 0, R.string.ab_my_remove)
                    .setIcon(R.drawable.ic_delete_white_24dp);
            MenuItemCompat.setShowAsAction(remove, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            setItemVisible(remove, canLock);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Repeats the visibility rules after each invalidate, since selection changes while
            // the mode is open.
            List<AdvShort> selected = adapter.getSelectedItems();
            boolean canLock = !selected.isEmpty();
            boolean hasHidden = false;
            boolean hasOpen = false;
            for (AdvShort adv : selected) {
                if (adv.visible) {
                    hasOpen = true;
                } else {
                    hasHidden = true;
                }
            }
            setItemVisible(menu.findItem(MENU_BULK_SHOW), canLock && hasHidden);
            setItemVisible(menu.findItem(MENU_BULK_HIDE), canLock && hasOpen);
            setItemVisible(menu.findItem(MENU_BULK_PROLONG), canLock);
            setItemVisible(menu.findItem(MENU_BULK_REMOVE), canLock);
            return true;
        }

        /**
         * findItem can return null, so missing items are skipped.
         */
        private void setItemVisible(MenuItem item, boolean enableMenu) {
            if (item != null) {
                item.setVisible(enableMenu);
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            BulkAction sendAction;
            switch (item.getItemId()) {
                case MENU_BULK_SHOW:
                    sendAction = showAction;
                    break;
                case MENU_BULK_HIDE:
                    sendAction = hideAction;
                    break;
                case MENU_BULK_REMOVE:
                    sendAction = removeAction;
                    break;
                case MENU_BULK_PROLONG:
                    sendAction = prolongAction;
                    break;
                default:
                    return true;
            }

            // Requires a connection, no operation in flight and a non-empty selection; otherwise
            // only the mode closes. Prolong and show need a MyStatus, so they store the action and
            // a copy of the selection and request the status, which showStatus later uses. Hide
            // and remove run at once.
            Map selected = adapter.getSelectedItemMap();
            if (App.getNetworkChecker().checkConnection(true)
                    && !actionPending && selected != null && !selected.isEmpty()) {
                boolean requiresAuth = sendAction.getActionId() == BulkAction.PROLONG
                        || sendAction.getActionId() == BulkAction.SHOW;
                if (requiresAuth) {
                    pendingAction = sendAction;
                    chosenAds = new ArrayList<AdvShort>(selected.values());
                    if (presenter.view != null) {
                        presenter.view.showPreloader();
                    }
                    App.getMyAdsManager().loadStat();
                } else {
                    sendAction.applyToAds(selected.values());
                }
            }
            // The mode is always closed, which clears the selection; that is why the selected ads
            // were copied into chosenAds first.
            finishActionMode();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            super.onDestroyActionMode(mode);
            // снимаем выделение со всех вью
            List<Integer> selected = new ArrayList<>(adapter.getSelected());
            adapter.clearSelection();
            for (int position : selected) {
                rebindItem(position);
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
     * Обновляет список по pull-to-refresh
     */
    public final class PullToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // A refresh is skipped while summaryTask is running, and the spinner is stopped so it
            // doesn't hang.
            if (!App.getMyAdsManager().summaryTask.hasRunning()) {
                presenter.refresh(true);
            } else {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Подгружает следующую страницу при прокрутке к концу списка
     */
    private final class PagingScrollListener extends RecyclerView.OnScrollListener {
        /** граница срабатывания пейджинга */
        private int visibleThreshold = 5;
        /** разрешена ли загрузка новых страниц */
        boolean canLoadMore = true;

        public PagingScrollListener() {
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // Requests the next page when 5 or fewer items remain past the last visible one. For
            // example, 30 items with row 26 last visible gives 4, which triggers a load. A list of
            // 5 or fewer items never pages, and a running summaryTask blocks loading.
            if (totalItemCount > visibleThreshold && canLoadMore && hasMore
                    && !App.getMyAdsManager().summaryTask.hasRunning()
                    && totalItemCount - lastVisibleItemPosition <= visibleThreshold) {
                presenter.loadNextPage();
            }
        }
    }

    /**
     * Обработчик клика на строке
     */
    public final class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            RecyclerView.LayoutParams params
                    = (RecyclerView.LayoutParams) v.getLayoutParams();
            // Outside selection mode a tap opens the ad; when isSpecialDevice is true, the old and
            // new rows are redrawn to move the highlight. In selection mode a tap toggles the
            // row's check.
            int position = params.getViewAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                if (actionMode == null) {
                    // открываем объявление
                    AdvShort advShort = adapter.getItem(position);
                    parent.openShort(advShort, rubricParams);

                    // на планшете перерисовываем выделение
                    int oldPosition = adapter.selectedPosition;
                    adapter.setSelectedPosition(position);
                    if (isSpecialDevice) {
                        rebindItem(oldPosition);
                        rebindItem(position);
                    }
                } else {
                    // режим выбора с галками
                    adapter.toggleSelection(position);
                    rebindItem(position);
                    updateActionTitle();
                    // Only a mode started by long press (selectionEnabled) closes when the last
                    // row is unchecked; a mode started from the menu stays open.
                    if (selectionEnabled && adapter.getSelectedItems().size() == 0) {
                        finishActionMode();
                    } else {
                        actionMode.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Обработчик длинного клика на строке
     */
    private final class LongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            RecyclerView.LayoutParams params
                    = (RecyclerView.LayoutParams) v.getLayoutParams();
            int position = params.getViewAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // A long press always toggles the row; it starts selection mode with
                // selectionEnabled=true if none is open.
                adapter.toggleSelection(position);
                rebindItem(position);
                if (actionMode == null) {
                    startActionMode(true);
                    updateActionTitle();
                } else {
                    updateActionTitle();
                    if (selectionEnabled && adapter.getSelectedItems().size() == 0) {
                        finishActionMode();
                    } else {
                        actionMode.invalidate();
                    }
                }
            }
            return true;
        }
    }

    /**
     * Листенер клика на кнопку повторной загрузки
     */
    private final class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The footer's retry button asks for the next page directly, unlike retryListener
            // which reloads from scratch.
            presenter.loadNextPage();
        }
    }

    /**
     * Заглушка слушателя диалога
     */
    private final class DismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Used as the negative button of the remove confirmation.
            dialog.dismiss();
        }
    }

    /**
     * Экшн-модель для продления
     */
    protected final class ProlongAction extends BulkAction {
        /** диалог выбора срока продления */
        AlertDialog prolongDialog;
        /** возможные опции продления */
        Long[] periodValues;
        /** лейблы опций продления */
        private String[] periodLabels;

        public ProlongAction() {
            // Builds parallel label and value arrays from the dictionary, parsing each key as a
            // Long; entry i of periodLabels matches periodValues[i]. A null map yields an empty
            // choice list.
            Map<String, String> options = App.getCatalogDictionary().getPeriodProlong();
            if (options == null) {
                options = new HashMap<>();
            }
            periodLabels = new String[options.size()];
            periodValues = new Long[options.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : options.entrySet()) {
                periodLabels[i] = entry.getValue();
                periodValues[i] = Long.valueOf(entry.getKey());
                i++;
            }
        }

        @Override
        public int getActionId() {
            return PROLONG;
        }

        @Override
        protected void performAction(final List<Long> ids) {
            // Counts chosen ads that fail canProlong, that is, ads that are not visible or for
            // which isStateZeroNotNew is false. chosenAds has already been filtered by applyToAds.
            int requiresStatus = 0;
            for (AdvShort adv : chosenAds) {
                boolean canProlong = adv.visible && (adv.isStateZeroNotNew());
                if (!canProlong) {
                    requiresStatus++;
                }
            }

            // For example, with sinceTime 10, lastTime 8 and 3 such ads, 11 > 10, so a toast
            // reports the limit with the remaining difference of 2 and no dialog opens.
            if (requiresStatus + myStatus.lastTime > myStatus.sinceTime) {
                Toast.makeText(getActivity(), getString(R.string.my_info_error,
                        myStatus.sinceTime, getResources().getQuantityString(
                                R.plurals.numberOfAds,
                                NumberUtils.clampToInt(myStatus.sinceTime - myStatus.lastTime),
                                myStatus.sinceTime - myStatus.lastTime)),
                        Toast.LENGTH_LONG).show();
            } else {
                // показываем список опций продления
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.my_prolong_dialog_title);
                // Nothing is preselected (-1); choosing a period sends the prolong request with
                // the captured ids and closes the dialog.
                builder.setSingleChoiceItems(periodLabels, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        actionPending = true;
                        long periodValue = periodValues[which];
                        if (presenter.view != null) {
                            presenter.view.showPreloader();
                        }
                        App.getMyAdsManager().prolongAds(rubricParams, ids, periodValue, "MyListPresenter");
                        Analytics.getInstance().track(new AnalyticsEvent("Advertise").put("Action", "Prolong")
                                .put("Period", Long.valueOf(periodValue)).put("Method", "my_list"));
                        dialog.dismiss();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                // Kept in a field so onDestroy can dismiss it.
                prolongDialog = builder.create();
                prolongDialog.show();
            }
        }
    }

    /**
     * Экшн-модель для скрытия
     */
    protected final class HideAction extends BulkAction {
        @Override
        public int getActionId() {
            return HIDE;
        }

        @Override
        protected void performAction(final List<Long> ids) {
            // Hiding has no limit check: it marks the operation pending, shows the blocking dialog
            // and sends the request at once.
            actionPending = true;
            if (presenter.view != null) {
                presenter.view.showPreloader();
            }
            App.getMyAdsManager().hideAds(rubricParams, ids, "MyListPresenter");
            Analytics.getInstance().track(new AnalyticsEvent("Advertise").put("Action", "Hide")
                    .put("Method", "my_list"));
        }
    }

    /**
     * Экшн-модель для показа
     */
    protected final class ShowAction extends BulkAction {
        @Override
        public int getActionId() {
            return SHOW;
        }

        @Override
        protected void performAction(final List<Long> ids) {
            // Counts chosen ads that are currently hidden, since only those would become active.
            int willActivate = 0;
            for (AdvShort adv : chosenAds) {
                if (!adv.visible) {
                    willActivate++;
                }
            }

            // Same limit rule as prolong: for example, sinceTime 10, lastTime 9 and 2 hidden ads
            // give 11 > 10, which only shows a toast.
            if (willActivate + myStatus.lastTime > myStatus.sinceTime) {
                Toast.makeText(getActivity(), getString(R.string.my_info_error,
                        myStatus.sinceTime, getResources().getQuantityString(
                                R.plurals.numberOfAds,
                                NumberUtils.clampToInt(myStatus.sinceTime - myStatus.lastTime),
                                myStatus.sinceTime - myStatus.lastTime)),
                        Toast.LENGTH_LONG).show();
            } else {
                actionPending = true;
                if (presenter.view != null) {
                    presenter.view.showPreloader();
                }
                App.getMyAdsManager().showAds(rubricParams, ids, "MyListPresenter");
                Analytics.getInstance().track(new AnalyticsEvent("Advertise").put("Action", "Show")
                        .put("Method", "my_list"));
            }
        }
    }

    /**
     * Экшн-модель для удаления
     */
    protected final class RemoveAction extends BulkAction {
        /** диалог удаления */
        AlertDialog dialog;

        @Override
        public int getActionId() {
            return REMOVE;
        }

        /**
         * Returning true lets removal include ads that are new and moderated; new unmoderated ads
         * are still excluded in applyToAds.
         */
        @Override
        protected boolean isLockedAllowed() {
            return true;
        }

        @Override
        protected void performAction(final List<Long> ids) {
            // Removal asks for confirmation first; only the positive button marks the operation
            // pending and sends the delete.
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            actionPending = true;
                            // The rubric is read once so the request and the analytics event use
                            // the same params.
                            RubricParams params = rubricParams;
                            if (presenter.view != null) {
                                presenter.view.showPreloader();
                            }
                            App.getMyAdsManager().deleteAds(params, ids, "MyListPresenter");
                            Analytics.getInstance().track(new AnalyticsEvent("Advertise").put("Action", "Remove")
                                    .put("Rubric", params.rubric).put("Subrubric", params.subrubric)
                                    .put("Method", "my_list"));
                        }
                    }, new DismissListener());
            builder.setMessage(R.string.conf_dialog_message_ads);
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Экшн-модель для массовых операций
     */
    protected abstract class BulkAction {
        /** событие скрыть */
        static final int HIDE = 2;
        /** событие показать */
        static final int SHOW = 3;
        /** событие удалить */
        static final int REMOVE = 4;
        /** событие продлить */
        static final int PROLONG = 1;

        /**
         * Возвращает id экшна
         *
         * @return идентификатор
         */
        public abstract int getActionId();

        /**
         * Выполняет операцию над объявлениями
         * @param ids айди всех затронутых объявлений
         */
        protected abstract void performAction(List<Long> ids);

        /**
         * Разрешена ли операция для новых объявлений, прошедших модерацию
         * @return true, если разрешена
         */
        protected boolean isLockedAllowed() {
            // By default, ads that are new and moderated are excluded from the operation.
            return false;
        }

        /**
         * Отбирает подходящие объявления и выполняет над ними операцию
         * @param sendAds выбранные объявления
         */
        public final void applyToAds(Collection<AdvShort> sendAds) {
            // Refills the fragment's chosenAds with only the accepted ads, so performAction's
            // limit checks count exactly the ads being sent.
            List<Long> ids = new ArrayList<>();
            Collection<AdvShort> chosenAds = MyAdsFragment.this.chosenAds;
            chosenAds.clear();
            boolean hasLockedInQuery = false;
            for (AdvShort adv : sendAds) {
                // объявления на модерации пропускаем
                hasLockedInQuery |= adv.isNewUnmoderated();
                // An ad is skipped if isNewUnmoderated is true, or if isNewAndModerated is true
                // and the action doesn't allow it. For example, hiding a selection of one normal
                // ad and one unmoderated ad sends one id and shows the moderation toast.
                boolean hasLocked = adv.isNewUnmoderated()
                        || (adv.isNewAndModerated() && !isLockedAllowed());
                if (!hasLocked) {
                    ids.add(adv.advId);
                    chosenAds.add(adv);
                }
            }
            // The toast fires for any unmoderated ad in the selection, even when other ads are
            // still sent.
            if (hasLockedInQuery) {
                Toast.makeText(getActivity(), R.string.my_moderate_action_error,
                        Toast.LENGTH_LONG).show();
            }

            // выполняем операцию, если осталось хотя бы одно объявление
            if (ids.size() > 0) {
                performAction(ids);
            }
        }
    }
}
