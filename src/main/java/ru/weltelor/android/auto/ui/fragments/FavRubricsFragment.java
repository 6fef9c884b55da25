/*
 * Shows a swipe-refreshable list of the rubrics that have favourites, filled from a StatLoader
 * result (a TimedResult carrying a MyStatus). Each lifecycle callback sets a bit flag (1 attach, 2
 * create, 4 view, 8 activity created, 16 start), and its teardown clears that flag only if it is
 * set. Loading goes through loadData, which checks network and login before starting loader id 1.
 * FavLoaderCallbacks then stores the status and fills the adapter, or passes the error code to
 * onId. The empty view switches between progress, the empty-favourites message, connection
 * failure, load error and login prompt, each with its own button listener.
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
import ru.weltelor.android.auto.model.objects.Stat;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.SwipeRefreshScrollListener;
import ru.weltelor.android.auto.ui.adapters.CategoriesAdapter;
import ru.weltelor.android.auto.ui.callbacks.ContentView;
import ru.weltelor.android.auto.ui.callbacks.RubricCallbacks;
import ru.weltelor.android.auto.ui.callbacks.RubricListener;
import ru.weltelor.android.auto.ui.presenter.FavRubricsPresenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.loaders.StatLoader;
import ru.weltelor.android.utils.library.view.EmptyView;

public class FavRubricsFragment extends BaseFragment<FavRubricsPresenter, FavRubricsPresenter.FavRubricsView>
        implements AdapterView.OnItemClickListener, ContentView.ProgressListener, ContentView.Retryable,
        FavRubricsPresenter.FavRubricsView {

    protected ListView listView;
    protected EmptyView emptyView;
    protected CategoriesAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last status that loaded without error. It is null before the first such load and after
     * onDestroyView or onRetry, and refresh() does nothing while it is null.
     */
    protected MyStatus status;
    private View.OnClickListener emptyClickListener;
    private View.OnClickListener authClickListener;
    private View.OnClickListener errorClickListener;
    protected RubricCallbacks favController;
    protected RubricListener formActionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is taken from getActivity() rather than the context argument, and it
        // must implement both callback interfaces or attaching fails.
        FragmentActivity context2 = getActivity();
        try {
            favController = (RubricCallbacks) context2;
            formActionListener = (RubricListener) context2;
        } catch (ClassCastException e) {
            throw new ClassCastException(context2.toString() + " must implement IFavController and IFormActionListener");
        }
        // Flag 1 marks the fragment as attached: onActivityCreated only loads while it is set, and
        // onDetach only drops the host references if it is set.
        setFlag(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (hasFlag(1)) {
            favController = null;
            formActionListener = null;
            toggleFlag(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance, in onCreate, so it and its items
        // outlive a view being destroyed and recreated.
        adapter = new CategoriesAdapter(getActivity(),
                new CategoriesAdapter.StatMapper() {
                    @Override
                    public boolean accept(Stat t) {
                        // Rubrics without favourites are left out of the list.
                        return t.favorites > 0;
                    }

                    @Override
                    public CategoriesAdapter.Item toItem(Stat t) {
                        // onItemClick later turns item.title back into RubricParams, so the rubric
                        // string stored as the title must be one RubricParams.fromRubricString
                        // accepts.
                        return new CategoriesAdapter.Item(t.rubric, 0, t.favorites);
                    }
                });
        emptyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button in the empty-favourites message hands navigation to the host listener.
                formActionListener.scrollTo(1);
            }
        };
        authClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorHandler.showProgress();
            }
        };
        errorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry passes refresh=true, so the loader is restarted rather than handing back
                // its previous failed result.
                loadData(true);
            }
        };
        setFlag(2);
    }

    @Override
    protected final String getScreenName() {
        return "FavRubricsFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hasFlag(2)) {
            toggleFlag(2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setFlag(16);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (hasFlag(16)) {
            toggleFlag(16);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_swipeable_list, container, false);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        // The empty-favourites message is set before the list is attached, so an empty list shows
        // it at once until loadData switches the view to progress or an error.
        showEmptyView();
        listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.basic_light_gray)));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));
        listView.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new RefreshListener());
        refreshLayout.setColorSchemeResources(R.color.accent);
        // This scroll listener is removed again in onDestroyView.
        listView.setOnScrollListener(new SwipeRefreshScrollListener(refreshLayout));
        setFlag(4);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (hasFlag(4)) {
            // Clearing status here makes the next onActivityCreated → loadData(false) accept the
            // existing loader's redelivered result, because the guard in onLoadFinished passes
            // whenever status is null, so the new view gets refilled.
            listView.setOnScrollListener(null);
            status = null;
            toggleFlag(4);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data is only requested while the attached flag is set, and flag 8 records that the
        // initial load was issued.
        if (hasFlag(1)) {
            setTitleRes(R.string.title_favourites);
            loadData(false);
            setFlag(8);
        }
    }

    @Override
    protected final PresenterFactory<FavRubricsPresenter> createPresenterFactory() {
        return FavRubricsPresenter.getFactory();
    }

    @Override
    public final void refresh() {
        // Before the first successful load there is nothing to refresh, and loadData handles the
        // first request.
        if (status != null) {
            getLoaderManager().restartLoader(1, null, new FavLoaderCallbacks());
        }
    }

    private boolean hasItems() {
        return adapter.getItems().size() > 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list's own adapter, so the position matches what the user
        // tapped.
        CategoriesAdapter.Item item = (CategoriesAdapter.Item) parent.getAdapter().getItem(position);
        favController.openRubric(RubricParams.fromRubricString(item.title));
    }

    /**
     * Checks run in order: no network, then not logged in, then load. With no network and items on
     * screen, the list stays and only a toast appears. With no network and an empty list, the
     * retry message appears instead. refresh=true restarts loader 1 and drops any earlier result,
     * while false reuses an existing loader and its last result.
     */
    private void loadData(boolean refresh) {
        if (!App.getNetworkChecker().checkConnection(false)) {
            if (hasItems()) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), R.string.error_connection, Toast.LENGTH_LONG).show();
            } else {
                showFailure();
            }
        } else if (!App.isLoggedIn()) {
            showAuthError();
        } else {
            showSuccess();

            if (refresh) {
                getLoaderManager().restartLoader(1, null, new FavLoaderCallbacks());
            } else {
                getLoaderManager().initLoader(1, null, new FavLoaderCallbacks());
            }
        }
    }

    private void showEmptyView() {
        emptyView.showMessage(getString(R.string.favorites_empty_text),
                getString(R.string.favorites_empty_button_text),
                emptyClickListener);
    }

    @Override
    public final void showSuccess() {
        // Switches the empty view to its progress state while the loader runs.
        emptyView.showProgress("");
    }

    @Override
    public final void showFailure() {
        emptyView.showMessage(getString(R.string.error_connection),
                getString(R.string.error_button),
                errorClickListener);
    }

    @Override
    public final void onId(long error) {
        // The empty view gets the message and a retry button first, so it is ready whichever way
        // navigationController then shows the error.
        String msg = getString(R.string.fav_stats_load_failed);
        emptyView.showMessage(msg, getString(R.string.error_button),
                errorClickListener);
        // With items on screen the error is shown over the list, otherwise in the empty view
        if (hasItems()) {
            navigationController.showError(error, msg);
        } else {
            navigationController.showEmptyError(error, emptyView, msg);
        }
    }

    private void showAuthError() {
        emptyView.showMessage(getString(R.string.favorites_auth_failed_text),
                getString(R.string.not_logged_button),
                authClickListener);
    }

    @Override
    public final void hideProgress() {
        // When progress ends, the checks and load in loadData run again, without restarting an
        // existing loader.
        loadData(false);
    }

    @Override
    public final void onRetry() {
        // Destroys the loader, clears the status and the list, and leaves the login prompt in the
        // empty view.
        getLoaderManager().destroyLoader(1);
        status = null;
        adapter.setStats(new ArrayList<Stat>());
        showAuthError();
    }

    /**
     * A new callbacks instance is passed on each init or restart, always under loader id 1.
     */
    private final class FavLoaderCallbacks implements LoaderManager.LoaderCallbacks<TimedResult<Void, MyStatus>> {

        @Override
        public Loader<TimedResult<Void, MyStatus>> onCreateLoader(int id, Bundle args) {
            return new StatLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<TimedResult<Void, MyStatus>> loader, TimedResult<Void, MyStatus> data) {
            // Skip a result whose status object is already shown
            if (data != null && (status == null || status != data.response)) {
                TimedResult<Void, MyStatus> result = (TimedResult<Void, MyStatus>) data;
                // errorCode 0 means success; any other code goes to onId with the list left as it
                // was.
                if (result.errorCode == 0) {
                    status = result.response;
                    // The empty-favourites message is restored before the stats are set, so if
                    // every rubric is filtered out for having zero favourites, that message shows.
                    showEmptyView();
                    adapter.setStats(status.stats);
                    // Pull-to-refresh is enabled only when the list has items.
                    refreshLayout.setEnabled(hasItems());
                } else {
                    onId(result.errorCode);
                }
                // The spinner is stopped in both the success and error branches.
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onLoaderReset(Loader<TimedResult<Void, MyStatus>> loader) {

        }
    }

    public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // A swipe goes straight to restartLoader, not through loadData and its network and
            // login checks.
            getLoaderManager().restartLoader(1, null, new FavLoaderCallbacks());
        }
    }
}
