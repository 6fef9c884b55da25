/*
 * Shows the signed-in user's ad counts grouped by rubric in a pull-to-refresh list, and opens a
 * rubric's own list when a row is tapped. Loading runs in two steps: onActivityCreated calls
 * loadProfile, the profile loader's result either shows a banned message or calls loadStatus, and
 * the status loader's result fills the adapter. The profile and status fields cache these results;
 * the retry button reads them to decide which step to repeat. The one EmptyView shows every state
 * (progress, empty data, connection error, login required, banned), and each state brings its own
 * button listener. Lifecycle callbacks set and clear bits in the base class's flag mask.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.model.objects.MyStatus;
import ru.weltelor.android.auto.model.objects.ProfileData;
import ru.weltelor.android.auto.model.objects.Stat;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.SwipeRefreshScrollListener;
import ru.weltelor.android.auto.ui.adapters.CategoriesAdapter;
import ru.weltelor.android.auto.ui.callbacks.AdvertisementCallbacks;
import ru.weltelor.android.auto.ui.callbacks.ContentView;
import ru.weltelor.android.auto.ui.loaders.ProfileLoader;
import ru.weltelor.android.auto.ui.loaders.StatLoader;
import ru.weltelor.android.auto.ui.presenter.MyRubricsPresenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.views.RulesHelpClickListener;
import ru.weltelor.android.utils.library.view.EmptyView;

public class MyRubricsFragment extends BaseFragment<MyRubricsPresenter, MyRubricsPresenter.MyRubricsView>
    implements AdapterView.OnItemClickListener, ContentView.ProgressListener, ContentView.Retryable, MyRubricsPresenter.MyRubricsView {
    /**
     * Each constant is a distinct power of two (1, 2, 4, 8, 16), so any mix of them fits in the
     * base class's single flag mask without overlap.
     */
    private static final int FLAG_HAS_CONTROLLER = 1, FLAG_HAS_LIST_VIEW = 1 << 1,
        FLAG_HAS_VIEW = 1 << 2, FLAG_LOADING_PROFILE = 1 << 3, FLAG_STARTED = 1 << 4;
    /**
     * Separate loader ids let the LoaderManager keep the profile and status loaders apart, so
     * either one can be restarted or destroyed on its own.
     */
    private static final int LOADER_PROFILE = 1, LOADER_STATUS = 2;
    protected ListView listView;
    protected CategoriesAdapter adapter;
    protected EmptyView emptyView;
    protected AdvertisementCallbacks controller;

    /**
     * Stays null until the profile loads without error; errorListener uses that null to choose
     * which loading step to repeat.
     */
    protected ProfileData profile;
    /**
     * While this is null, reloadRubrics does nothing; onRetry sets it back to null.
     */
    protected MyStatus status;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Each listener belongs to one EmptyView state and is handed over whenever that state's
     * message is shown.
     */
    private View.OnClickListener emptyDataListener, errorListener, authListener, bannedListener;

    protected RulesHelpClickListener clickHandler;

    private String errorButtonText;

    @Override
    protected PresenterFactory<MyRubricsPresenter> createPresenterFactory() {
        return MyRubricsPresenter.getFactory();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        FragmentActivity parentActivity = getActivity();

        // The host activity has to implement AdvertisementCallbacks; if it doesn't, the cast fails
        // and attaching stops with a ClassCastException naming the activity.
        try {
            controller = (AdvertisementCallbacks) parentActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(parentActivity.toString() + " must implement IMyController");
        }

        setFlag(FLAG_HAS_CONTROLLER);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the controller reference only when the flag shows it was set in onAttach.
        if (hasFlag(FLAG_HAS_CONTROLLER)) {
            controller = null;
            toggleFlag(FLAG_HAS_CONTROLLER);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate, so the adapter and its data outlive the view being torn down and
        // rebuilt. The mapper drops stats whose count is 0 and turns every other stat into an item
        // with its rubric, active value and count.
        adapter = new CategoriesAdapter(getActivity(),
                new CategoriesAdapter.StatMapper() {
                    @Override
                    public boolean accept(Stat stat) {
                        return stat.count > 0L;
                    }

                    @Override
                    public CategoriesAdapter.Item toItem(Stat stat) {
                        return new CategoriesAdapter.Item(stat.rubric, stat.active, stat.count);
                    }
                });
        errorButtonText = getString(R.string.error_button);
        emptyDataListener = v -> controller.showLoading();
        authListener = v -> errorHandler.showProgress();
        // Repeats only the step that failed. With no profile, the whole chain restarts; otherwise
        // only the stats load runs again. Passing true makes the loader fetch again instead of
        // handing back its cached result.
        errorListener = v -> {
            if (profile == null) {
                loadProfile(true);
            } else {
                loadStatus(true);
            }
        };
        // The lambda reads clickHandler when a click happens, so setting the field on the next
        // line is early enough.
        bannedListener = v -> clickHandler.onClick(v);
        clickHandler = new RulesHelpClickListener(getActivity());

        setFlag(FLAG_HAS_LIST_VIEW);
    }

    @Override
    protected String getScreenName() {
        return "MyRubricsFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (hasFlag(FLAG_HAS_LIST_VIEW)) {
            toggleFlag(FLAG_HAS_LIST_VIEW);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        setFlag(FLAG_STARTED);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (hasFlag(FLAG_STARTED)) {
            toggleFlag(FLAG_STARTED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.common_swipeable_list, container, false);

        emptyView = (EmptyView) root.findViewById(R.id.empty);
        // The empty-data message goes in before the list attaches the empty view, so an empty list
        // never shows a blank state.
        showEmptyState();
        listView = (ListView) root.findViewById(R.id.list);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.basic_light_gray)));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));
        listView.setOnItemClickListener(this);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new RefreshListener());
        refreshLayout.setColorSchemeResources(R.color.accent);

        // Lets the scroll position control the swipe gesture; onDestroyView removes this listener
        // again.
        listView.setOnScrollListener(new SwipeRefreshScrollListener(refreshLayout));
        setFlag(FLAG_HAS_VIEW);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (hasFlag(FLAG_HAS_VIEW)) {
            listView.setOnScrollListener(null);
            toggleFlag(FLAG_HAS_VIEW);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts only while a controller is attached. Passing false means initLoader
        // reuses an existing profile loader and its result, for example after a configuration
        // change.
        if (hasFlag(FLAG_HAS_CONTROLLER)) {
            setTitleRes(R.string.title_my_ads);
            loadProfile(false);
            setFlag(FLAG_LOADING_PROFILE);
        }
    }

    @Override
    public void reloadRubrics() {
        if (status != null) {
            getLoaderManager().restartLoader(LOADER_STATUS, null, new MyStatusLoaderCallbacks());
        }
    }

    /**
     * True when the adapter holds at least one item after the count > 0 filter. This decides
     * whether errors show as a toast or a dialog over the list, or replace the empty view.
     */
    private boolean hasCachedItems() {
        return adapter.getItems().size() > 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row item comes from the list's own adapter, and its title is parsed into rubric
        // parameters for the controller.
        CategoriesAdapter.Item item = (CategoriesAdapter.Item) parent.getAdapter().getItem(position);
        String rubricTitle = item.title;

        controller.openRubricList(RubricParams.fromRubricString(rubricTitle));
    }

    /**
     * The connection is checked first, then login. Only when both pass does the empty view switch
     * to progress and the profile loader start. restart picks restartLoader, which fetches again,
     * over initLoader, which may reuse a result.
     */
    private void loadProfile(boolean restart) {
        if (!App.getNetworkChecker().checkConnection(false)) {
            handleNoConnection();
        } else if (!App.isLoggedIn()) {
            showAuthRequired();
        } else {
            showSuccess();
            if (restart) {
                getLoaderManager().restartLoader(LOADER_PROFILE, null, new ProfileLoaderCallbacks());
            } else {
                getLoaderManager().initLoader(LOADER_PROFILE, null, new ProfileLoaderCallbacks());
            }
        }
    }

    /**
     * Uses the same checks and restart rule as loadProfile, but for the status loader.
     */
    private void loadStatus(boolean restart) {
        if (!App.getNetworkChecker().checkConnection(false)) {
            handleNoConnection();
        } else if (!App.isLoggedIn()) {
            showAuthRequired();
        } else {
            showSuccess();
            if (restart) {
                getLoaderManager().restartLoader(LOADER_STATUS, null, new MyStatusLoaderCallbacks());
            } else {
                getLoaderManager().initLoader(LOADER_STATUS, null, new MyStatusLoaderCallbacks());
            }
        }
    }

    private void handleNoConnection() {
        // When rows are already on screen they stay visible: only the refresh spinner stops and a
        // toast reports the problem. An empty list gets the full error message with its retry
        // button instead.
        if (hasCachedItems()) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), R.string.error_connection, Toast.LENGTH_LONG).show();
        } else {
            showFailure();
        }
    }

    private void showEmptyState() {
        emptyView.showMessage(getString(R.string.my_empty_data_text),
                getString(R.string.my_empty_data_button_text), emptyDataListener);
    }

    /**
     * Switches the empty view to its progress state with no text. The loaders call this just
     * before they start.
     */
    @Override
    public void showSuccess() {
        emptyView.showProgress("");
    }

    @Override
    public void showFailure() {
        emptyView.showMessage(getString(R.string.error_connection), errorButtonText, errorListener);
    }

    /**
     * Sets the error message and retry button on the empty view first, then passes the error id to
     * the navigation controller. It gets the message alone when items are cached, or the empty
     * view as well when the list is empty.
     */
    @Override
    public void onId(long errorId) {
        String errorMessage = getString(R.string.my_stats_load_failed);
        emptyView.showMessage(errorMessage, errorButtonText, errorListener);
        if (hasCachedItems()) {
            navigationController.showError(errorId, errorMessage);
        } else {
            navigationController.showEmptyError(errorId, emptyView, errorMessage);
        }
    }

    private void showAuthRequired() {
        emptyView.showMessage(getString(R.string.my_auth_failed_text),
                getString(R.string.not_logged_button), authListener);
    }

    @Override
    public void hideProgress() {
        // Runs loadProfile(false), so an existing profile loader hands back its cached result
        // instead of fetching again.
        loadProfile(false);
    }

    @Override
    public void onRetry() {
        // Destroys both loaders and clears the cached profile, status and rows, so the next
        // loadProfile starts from nothing. The login-required message is then shown.
        getLoaderManager().destroyLoader(LOADER_PROFILE);
        getLoaderManager().destroyLoader(LOADER_STATUS);
        profile = null;
        status = null;
        adapter.setStats(new ArrayList<>());
        showAuthRequired();
    }

    public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Restarts only the status loader; the cached profile is kept.
            getLoaderManager().restartLoader(LOADER_STATUS, null, new MyStatusLoaderCallbacks());
        }
    }

    private final class ProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks<TimedResult<Void, ProfileData>> {

        @Override
        public Loader<TimedResult<Void, ProfileData>> onCreateLoader(int id, Bundle args) {
            return new ProfileLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<TimedResult<Void, ProfileData>> loader, TimedResult<Void, ProfileData> data) {
            // Once a profile is stored, later deliveries are ignored, so the stats load is not
            // triggered twice when initLoader delivers the same result again. An error code of 0
            // means success.
            if (profile == null && data != null) {
                if (data.errorCode == 0L) {
                    //no error
                    profile = data.response;

                    //if banned -> show banned error, else load stats
                    if (profile.banned) {
                        emptyView.showMessage(getString(R.string.my_list_banned_text),
                                getString(R.string.my_list_banned_button_text), bannedListener);
                    } else {
                        loadStatus(false);
                    }
                } else {
                    //handle error
                    onId(data.errorCode);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TimedResult<Void, ProfileData>> loader) {
            //nothing here
        }
    }

    private final class MyStatusLoaderCallbacks implements LoaderManager.LoaderCallbacks<TimedResult<Void, MyStatus>> {
        @Override
        public Loader<TimedResult<Void, MyStatus>> onCreateLoader(int id, Bundle args) {
            return new StatLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<TimedResult<Void, MyStatus>> loader, TimedResult<Void, MyStatus> data) {
            // A result is taken when no status exists yet or when its response is a different
            // object (compared by reference), so the same object delivered again is skipped. On
            // success the empty view goes back to the empty-data message for the case where the
            // filter leaves no rows. Pull-to-refresh is enabled only if rows remain, and the
            // refresh spinner stops on both success and error.
            if (data != null && (status == null || status != data.response)) {
                if (data.errorCode == 0L) {
                    //no error
                    status = data.response;
                    showEmptyState();
                    adapter.setStats(status.stats);
                    refreshLayout.setEnabled(hasCachedItems());
                } else {
                    //handle error
                    onId(data.errorCode);
                }
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onLoaderReset(Loader<TimedResult<Void, MyStatus>> loader) {
            //nothing here
        }
    }
}
