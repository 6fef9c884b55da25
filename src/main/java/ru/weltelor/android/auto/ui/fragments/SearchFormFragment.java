/*
 * Shows a search form, driven by a FormController from FormCache, whose starting values come from
 * argument bundles made by the static create*Args helpers. onCreate rebuilds any saved controller
 * and reads the arguments. With no controller yet, onResume calls reloadResults, which loads
 * stored query details by id, converts filter params into form data, or shows an empty form.
 * Loaded details arrive through showQueryDetails; when their city code cannot be parsed, a
 * location lookup starts, and showLocation builds the form from the city name. restoreState lets a
 * later bundle replace the current search, and presenter views are attached in onResume and
 * cleared in onPause.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.model.form.FormCache;
import ru.weltelor.android.auto.model.form.FormController;
import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.AddressCallback;
import ru.weltelor.android.auto.ui.callbacks.QueryCallbacks;
import ru.weltelor.android.auto.ui.form.field.binder.AddressBinder;
import ru.weltelor.android.auto.ui.form.field.binder.OrderedMapBinder;
import ru.weltelor.android.auto.ui.form.field.binder.PairBinder;
import ru.weltelor.android.auto.ui.presenter.FormPresenter;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.presenter.PresenterView;
import ru.weltelor.android.auto.ui.presenter.ScopedPresenter;
import ru.weltelor.android.auto.ui.presenter.SearchFormPresenter;
import ru.weltelor.android.auto.ui.views.InfoView;
import ru.weltelor.android.utils.library.forms.FormDataObject;
import ru.weltelor.android.utils.library.view.EmptyView;

public class SearchFormFragment extends BaseFragment
        implements FormController.ResultListener, AddressCallback, QueryCallbacks,
        SearchFormPresenter.SearchFormView {

    private static final String PARAM_SEARCH_TYPE = "SearchType";
    private static final String ARG_RUBRIC_PARAMS = "RubricParams";
    private static final String ARG_FILTER_PARAMS = "FilterParams";
    private static final String ARG_DESC_PARAMS = "DescParams";
    private static final String ARG_QUERY_ID = "QueryId";

    private static final int TYPE_SEARCH = 1;
    private static final int TYPE_MYADS = 2;
    private static final int TYPE_FAVORITES = 3;

    /**
     * Only the three known types are stored. Any other value leaves the key absent, so
     * getSearchType falls back to TYPE_SEARCH; for example, createSearchArgs(7) yields an empty
     * bundle that reads back as 1.
     */
    public static Bundle createSearchArgs(int searchType) {
        Bundle args = new Bundle();
        if (searchType == TYPE_SEARCH
                || searchType == TYPE_MYADS
                || searchType == TYPE_FAVORITES) {
            args.putInt(PARAM_SEARCH_TYPE, searchType);
        }
        return args;
    }

    /**
     * Null parts are left out of the bundle, and the private getters return null for them.
     */
    public static Bundle createRubricArgs(int searchType, RubricParams rubricParams,
                                          Params filterParams, DescParams descParams) {
        Bundle args = createSearchArgs(searchType);

        if (rubricParams != null) {
            args.putParcelable(ARG_RUBRIC_PARAMS, rubricParams);
        }

        if (filterParams != null) {
            args.putParcelable(ARG_FILTER_PARAMS, filterParams);
        }

        if (descParams != null) {
            args.putParcelable(ARG_DESC_PARAMS, descParams);
        }

        return args;
    }

    public static Bundle createQueryArgs(int searchType, long queryId) {
        Bundle args = createSearchArgs(searchType);

        // An id of 0 means no stored query, so the key is left out and readers default to 0;
        // reloadResults treats only ids above 0 as a query.
        if (queryId != 0) {
            args.putLong(ARG_QUERY_ID, queryId);
        }

        return args;
    }

    public static int getSearchType(Bundle bundle) {
        return bundle.getInt(PARAM_SEARCH_TYPE, TYPE_SEARCH);
    }

    private static RubricParams getRubricParams(Bundle bundle) {
        return bundle.getParcelable(ARG_RUBRIC_PARAMS);
    }

    private static Params getFilterParams(Bundle bundle) {
        return bundle.getParcelable(ARG_FILTER_PARAMS);
    }

    private static DescParams getDescParams(Bundle bundle) {
        return bundle.getParcelable(ARG_DESC_PARAMS);
    }

    /**
     * Maps a search type to its banner label; every type other than my ads and favorites gets the
     * plain search label.
     */
    public static int getSearchLabel(int searchType) {
        int labelResId;
        switch (searchType) {
            case TYPE_MYADS:
                labelResId = R.string.my_ads_search_label;
                break;
            case TYPE_FAVORITES:
                labelResId = R.string.favorites_search_label;
                break;
            default:
                labelResId = R.string.search_label;
                break;
        }

        return labelResId;
    }

    private static final String PARAM_FORM_DATA = "Params";
    private static final String PARAM_DETAILS = "details";
    private static final String PARAM_FORM_CONTROLLER_STATE = "controllerState";

    // lifecycle state flags
    private static final int FLAG_ATTACHED = 1;
    /**
     * Each flag is a distinct power of two (FLAG_LOADERS_ATTACHED is 32), so the flags can be held
     * together as bits of one int.
     */
    private static final int FLAG_ACTIVITY_CREATED = 1 << 1;
    private static final int FLAG_VIEW_CREATED = 1 << 2;
    private static final int FLAG_FORM_READY = 1 << 3;
    private static final int FLAG_LOADERS_ATTACHED = 1 << 5;

    // args
    private int searchType = TYPE_SEARCH;
    private RubricParams rubricParams;
    private Params filterParams;
    private DescParams descParams;
    private long queryId = 0;

    // views
    private View actionButtonContainer;
    private EmptyView emptyView;
    private InfoView infoView;
    private ListView listView;

    // form
    private FormCache controllerFactory;
    private FormController controller;

    /**
     * Starts true, so restoreState resets the form for a bundle without search data only after an
     * earlier bundle with search data has set this to false.
     */
    boolean paramsApplied = true;
    private QueryDetails queryDetails;

    private String errorButtonText;
    private View.OnClickListener retryClickListener;

    private SearchFormPresenter queryLoader;
    private FormPresenter controllerLoader;

    @Override
    protected final PresenterFactory<ScopedPresenter> createPresenterFactory() {
        return ScopedPresenter.getFactory();
    }

    /**
     * Both presenters are looked up in the scoped presenter under fixed class-name keys. A
     * controller created before this call gets its presenter here, because createController copies
     * controllerLoader, which may still be null at that point.
     */
    @Override
    protected final void setPresenter(Presenter loaderManager) {
        ScopedPresenter presenterManager = (ScopedPresenter) loaderManager;
        queryLoader = presenterManager.getPresenter(SearchFormFragment.class.getSimpleName(),
                SearchFormPresenter.getFactory());
        controllerLoader = presenterManager.getPresenter(FormController.class.getSimpleName(),
                FormPresenter.getFactory());

        if (controller != null) {
            controller.presenter = controllerLoader;
        }
    }

    @Override
    protected final PresenterView createPresenterHolder() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        controllerFactory = App.getFormCache();
        setFlag(FLAG_ATTACHED);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (hasFlag(FLAG_ATTACHED)) {
            toggleFlag(FLAG_ATTACHED);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The controller is rebuilt only if form data was saved, which onSaveInstanceState does
        // only when a controller existed. Its saved state is applied after it is created, and the
        // search type is read from the arguments before that.
        if (savedInstanceState != null) {
            FormDataObject params = null;
            if (savedInstanceState != null) {
                params = savedInstanceState.getParcelable(PARAM_FORM_DATA);
            }
            queryDetails = savedInstanceState.getParcelable(PARAM_DETAILS);
            Bundle controllerState = savedInstanceState.getBundle(PARAM_FORM_CONTROLLER_STATE);
            if (params != null) {
                if (getArguments() != null) {
                    searchType = getSearchType(getArguments());
                }
                createController(params);
                if (controller != null) {
                    controller.restoreState(controllerState);
                }
            }
        }

        // The other arguments are read after the restore, so they do not change a controller that
        // was already restored.
        if (getArguments() != null) {
            searchType = getArguments().getInt(PARAM_SEARCH_TYPE, TYPE_SEARCH);
            rubricParams = getRubricParams(getArguments());
            filterParams = getFilterParams(getArguments());
            descParams = getDescParams(getArguments());
            queryId = getArguments().getLong(ARG_QUERY_ID, 0);
        }

        // The button text and retry listener are shared by every error state shown in the empty
        // view; retry runs reloadResults again.
        errorButtonText = getString(R.string.error_button);
        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadResults();
            }
        };

        setFlag(FLAG_ACTIVITY_CREATED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress the controller is still showing, so it does not outlive the
        // fragment.
        if (hasFlag(FLAG_ACTIVITY_CREATED)) {
            if (controller != null) {
                controller.dismissProgress();
            }

            toggleFlag(FLAG_ACTIVITY_CREATED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_form, container, false);

        infoView = (InfoView) view.findViewById(R.id.search_type);
        // The banner shows only for non-default types (my ads, favorites) and names which one.
        infoView.setVisibility(isDefaultType(searchType) ? View.GONE : View.VISIBLE);
        infoView.setText(getSearchLabel(searchType));

        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setDivider(new ColorDrawable(
                ContextCompat.getColor(getContext(), R.color.basic_light_gray)));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));

        // onUpdate shows this container only when the form reports results.
        actionButtonContainer = view.findViewById(R.id.field_action_button);
        Button controlActionButton = (Button) actionButtonContainer.findViewById(R.id.control_action_button);
        controlActionButton.setText(getString(R.string.action_search));
        controlActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onRefresh();
            }
        });

        setFlag(FLAG_VIEW_CREATED);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (hasFlag(FLAG_VIEW_CREATED)) {
            toggleFlag(FLAG_VIEW_CREATED);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (hasFlag(FLAG_ATTACHED)) {
            setTitleRes(R.string.title_search);

            setFlag(FLAG_FORM_READY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        queryLoader.attachView(this);
        if (controller != null) {
            controllerLoader.attachView(controller);
            controller.setListView(listView);
        } else {
            reloadResults();
        }

        setFlag(FLAG_LOADERS_ATTACHED);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasFlag(FLAG_LOADERS_ATTACHED)) {
            queryLoader.view = null;
            controllerLoader.view = null;

            toggleFlag(FLAG_LOADERS_ATTACHED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (controller != null) {
            outState.putParcelable(PARAM_FORM_DATA, controller.getFormData());
            outState.putBundle(PARAM_FORM_CONTROLLER_STATE, controller.saveState());
        }
        outState.putParcelable(PARAM_DETAILS, queryDetails);
    }

    /**
     * Chooses the source in order: a positive query id, then filter params, then an empty form.
     * For example, with queryId 5 and no details it starts loading; with details whose city code
     * parses, it builds the form at once. When resolveCityCode returns true, no form is built here
     * and showLocation builds it later.
     */
    private void reloadResults() {
        if (queryId > 0) {
            if (queryDetails == null) {
                loadByQueryId();
            } else {
                if (!resolveCityCode()) {
                    FormDataObject params = buildFormData(
                            queryDetails.getRubric(),
                            queryDetails.getSubrubric(),
                            queryDetails.getParams()
                    );
                    createController(params);
                    if (controller != null) {
                        controller.setListView(listView);
                    }
                }
            }
        } else if (filterParams != null){
            searchWithParams();
        } else {
            showEmptySearch();
        }
    }

    public static boolean isDefaultType(int searchType) {
        return searchType == TYPE_SEARCH;
    }

    /**
     * When offline, only the failure state is shown. When online, the empty view is switched to
     * loading, the presenter is registered with the address notifier, and a details load for the
     * id starts unless one is already running.
     */
    private void loadByQueryId() {
        SearchFormPresenter presenter = this.queryLoader;
        long id = queryId;
        if (App.getNetworkChecker().checkConnection(false)) {
            if (presenter.view != null) {
                presenter.view.showSuccess();
            }
            App.getLocationService().addressLookup.addressNotifier.addObserver(presenter);
            if (!App.getQueryRepository().detailsLoader.hasRunning()) {
                App.getQueryRepository().loadDetails(id);
            }
        } else if (presenter.view != null) {
            presenter.view.showFailure();
        }
    }

    /**
     * Flattens the filter JSON into a string map, then rewrites keys into the encodings the form
     * binders read. Period defaults to "0"; a Brand id becomes a pair with descParams.brandName; a
     * Model JSON array becomes an ordered map under Models; CityCode becomes an address carrying
     * descParams.cityName. When Brand or CityCode is present, descParams must be non-null, and
     * rubricParams must always be non-null. Any JSONException falls back to the empty form.
     */
    private void searchWithParams() {
        try {
            JSONObject json = filterParams.toJson();

            HashMap<String, String> result = new HashMap<>();

            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, json.getString(key));
            }

            if (!result.containsKey("Period")) {
                result.put("Period", "0");
            }

            String brand = result.get("Brand");
            if (brand != null) {
                PairBinder pairBinder = new PairBinder();
                Pair<String, String> pair = new Pair<>(brand, descParams.brandName);
                result.put("Brand", pairBinder.toJson(pair));
            }

            String models = result.get("Model");
            if (models != null) {
                String models1 = buildModelsParam(models);
                // The form reads the model list under Models, so the raw Model key is removed to
                // avoid holding both.
                result.put("Models", models1);
                result.remove("Model");
            }

            String cityCode = result.get("CityCode");
            if (cityCode != null) {
                AddressBinder addressBinder = new AddressBinder();
                // The instance initializer of this anonymous Address sets the display name next to
                // the code.
                String city = addressBinder.toJson(new Address(cityCode) {
                    {
                        name = descParams.cityName;
                    }
                });
                result.put("CityCode", city);
            }

            FormDataObject params = buildFormData(rubricParams.rubric,
                    rubricParams.subrubric, result);
            createController(params);

            if (controller != null) {
                controller.setListView(listView);
            }
        } catch (JSONException e) {
            e.getMessage();
            showEmptySearch();
        }
    }

    /**
     * Turns a JSON array of model ids into an ordered map of id to an empty string. For example,
     * ["12","34"] gives {12:"", 34:""}, which OrderedMapBinder then serializes. A repeated id
     * keeps its first position, and text that is not a JSON array yields an empty map.
     */
    private static String buildModelsParam(String models) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            JSONArray array = new JSONArray(models);
            for (int i = 0; i < array.length(); i++) {
                String keyString = array.optString(i);
                map.put(keyString, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OrderedMapBinder orderedMapBinder = new OrderedMapBinder();
        return orderedMapBinder.toJson(map);
    }

    /**
     * The form id joins rubric and subrubric: "5" and "12" give "5/12", rubric alone gives "5",
     * subrubric alone gives "/12", and neither gives "". __rub and __srub are put after the
     * values, so they override those keys if the values already held them.
     */
    private static FormDataObject buildFormData(String rubricId, String subrubricId, HashMap<String, String> result) {
        FormDataObject oldForm = new FormDataObject();

        String formId = "";
        if (!TextUtils.isEmpty(rubricId)) {
            formId += rubricId;
        }
        if (!TextUtils.isEmpty(subrubricId)) {
            formId += ("/" + subrubricId);
        }

        oldForm.setFormId(formId);
        oldForm.setValues(result);
        oldForm.putValue("__rub", rubricId);
        oldForm.putValue("__srub", subrubricId);

        return oldForm;
    }

    /**
     * Null form data asks the form cache for a blank form.
     */
    private void showEmptySearch() {
        createController((FormDataObject) null);
        if (controller != null) {
            controller.setListView(listView);
        }
    }

    /**
     * Builds form type 3 for the screen size and replaces the current controller. If createForm
     * throws IllegalStateException, the controller field keeps its previous value, so callers
     * still check it for null. actionType takes searchType, so searchType must be set before this
     * call.
     */
    private void createController(FormDataObject params) {
        try {
            boolean tablet = App.isLargeScreen();
            controller = controllerFactory.createForm(3,
                    params, tablet);

            controller.setActivity(getActivity());
            controller.setFragment(this);
            controller.actionType = searchType;
            controller.setListener(this);
            controller.presenter = controllerLoader;

            if (controllerLoader != null) {
                controllerLoader.attachView(controller);
            }
        } catch (IllegalStateException e) {
            e.getMessage();
        }
    }

    @Override
    public final void restoreState(Bundle state) {
        super.restoreState(state);

        int newSearchType = state.getInt(PARAM_SEARCH_TYPE, TYPE_SEARCH);
        if (newSearchType != this.searchType) {
            this.searchType = newSearchType;
            infoView.setVisibility(this.searchType == TYPE_SEARCH ? View.GONE : View.VISIBLE);
            infoView.setText(getSearchLabel(this.searchType));
        }

        RubricParams newRubricParams = getRubricParams(state);
        long newQueryId = state.getLong(ARG_QUERY_ID, 0);
        Params newFilterParams = getFilterParams(state);
        DescParams newDescParams = getDescParams(state);

        // A bundle counts as having no search when it lacks rubric params, or has neither a query
        // id nor filter params. In that case, if a search was applied, the title, form and params
        // are reset and the menu is rebuilt. If none was applied, nothing changes.
        if (newRubricParams == null || (newQueryId == 0 && newFilterParams == null)) {
            if (!paramsApplied) {
                setTitleRes(R.string.title_search);
                if (controller != null) {
                    controller.reset();
                }
                this.rubricParams = newRubricParams;
                this.filterParams = newFilterParams;
                this.descParams = newDescParams;

                getActivity().supportInvalidateOptionsMenu();
                paramsApplied = true;
            }
            return;
        }

        setTitleRes(R.string.title_search_params);
        paramsApplied = false;

        // A new positive id different from the current one starts a details load. An id of 0 or
        // the same id goes on to compare the rubric and filters.
        if (newQueryId > 0 && newQueryId != this.queryId) {
            this.queryId = newQueryId;
            // A details load still running is for the previous id; cancelled, so that
            // loadByQueryId starts this one.
            App.getQueryRepository().detailsLoader.cancelAll();
            loadByQueryId();
        } else {
            // The form is rebuilt only when the rubric or filters differ from those held, so
            // applying the same bundle twice keeps the current form.
            if (!newRubricParams.equals(this.rubricParams)
                    || !newFilterParams.equals(this.filterParams)) {
                this.rubricParams = newRubricParams;
                this.filterParams = newFilterParams;
                this.descParams = newDescParams;

                if (controller != null) {
                    controller.dismissProgress();
                }

                searchWithParams();
                if (controller != null) {
                    controller.setListView(listView);
                }
            }

            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public final void onAddressSelected(Address address) {
        if (controller != null) {
            controller.onAddressPicked(address);
        }
    }

    @Override
    public final void showQuery(Pair<String, String> query) {
        if (controller != null) {
            controller.onBrandPicked(query);
        }
    }

    @Override
    public final void hideQuery(Pair<String, String> query) {
    }

    @Override
    public final void showFilters(LinkedHashMap<String, String> filters) {
        if (controller != null) {
            controller.onModelsPicked(filters);
        }
    }

    /**
     * Menu.FIRST keeps this id clear of Menu.NONE, which is 0.
     */
    private static final int MENU_REFRESH = Menu.FIRST;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem add = menu.add(0, MENU_REFRESH, 0, R.string.ab_refresh);

        add.setIcon(R.drawable.ic_refresh_white_24dp);
        MenuItemCompat.setShowAsAction(add, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Refresh resets the form rather than reloading the query or filters.
            case MENU_REFRESH:
                if (controller != null) {
                    controller.reset();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public final void onUpdate(boolean hasResults) {
        actionButtonContainer.setVisibility(hasResults ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        controller.onFormResult(requestCode, resultCode, data);
    }

    @Override
    protected final String getScreenName() {
        return "SearchFormFragment";
    }

    @Override
    public final void showQueryDetails(QueryDetails queryDetails) {
        this.queryDetails = queryDetails;
        String brandId = this.queryDetails.getParams().get("Brand");
        if (brandId != null) {
            this.queryDetails.getParams().put("Brand", new PairBinder().toJson(new Pair<>(brandId, "")));
        }

        String modelId = this.queryDetails.getParams().get("Model");
        if (modelId != null) {
            String models = buildModelsParam(modelId);
            this.queryDetails.getParams().put("Models", models);
            this.queryDetails.getParams().remove("Model");
        }

        if (!resolveCityCode()) {
            FormDataObject params = buildFormData(
                    this.queryDetails.getRubric(),
                    this.queryDetails.getSubrubric(),
                    this.queryDetails.getParams()
            );
            createController(params);
            if (controller != null && listView != null) {
                controller.setListView(listView);
            }
        }
    }

    @Override
    public final void showLocation(String name) {
        String oldCode = this.queryDetails.getParams().remove("CityCode");
        Address address = new Address(oldCode);
        address.name = name;
        AddressBinder addressBinder = new AddressBinder();
        this.queryDetails.getParams().put("CityCode", addressBinder.toJson(address));
        FormDataObject params = buildFormData(
                queryDetails.getRubric(),
                queryDetails.getSubrubric(),
                queryDetails.getParams()
        );
        createController(params);
        if (controller != null && listView != null) {
            controller.setListView(listView);
        }
    }

    // Starts loading the city when the stored city code cannot be parsed; returns true if loading was needed.
    private boolean resolveCityCode() {
        // An empty or missing code counts as resolved. A code that does not parse returns true
        // even when offline, so no form is built until retry, and a lookup already running is not
        // started again.
        boolean needResponse = false;
        String cityCode = queryDetails.getParams().get("CityCode");
        if (!TextUtils.isEmpty(cityCode)) {
            AddressBinder binder = new AddressBinder();
            Address value = binder.parse(cityCode);
            if (value == null) {
                needResponse = true;
            }
        }

        if (needResponse) {
            String id = queryDetails.getParams().get("CityCode");
            SearchFormPresenter presenter = this.queryLoader;
            if (App.getNetworkChecker().checkConnection(false)) {
                if (presenter.view != null) {
                    presenter.view.showSuccess();
                }
                if (!App.getLocationService().isLookupRunning()) {
                    App.getLocationService().startLookup(id);
                }
            } else if (presenter.view != null) {
                presenter.view.showFailure();
            }
            return true;
        }

        return false;
    }

    @Override
    public final void showError(long id) {
        String handlerText = getString(R.string.sf_load_address_failed);
        emptyView.setError(handlerText, errorButtonText, retryClickListener);
        navigationController.showError(id, handlerText);
    }

    @Override
    public final void showSuccess() {
        emptyView.setLoading("");
    }

    @Override
    public final void showFailure() {
        emptyView.setError(getString(R.string.error_connection),
                errorButtonText, retryClickListener);
    }

    @Override
    public final void onId(long id) {
        String errorString = getString(R.string.sf_load_failed);
        emptyView.setError(errorString, errorButtonText, retryClickListener);
        navigationController.showEmptyError(id, emptyView, errorString);
    }
}
