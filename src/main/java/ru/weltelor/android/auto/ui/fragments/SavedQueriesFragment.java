/*
 * Shows a list of search queries and lets the user open them or select several and delete them
 * after a confirmation dialog. A SelectionStrategy decides where data comes from. When logged in
 * it uses the saved queries from loader 1 (QueriesLoader), behind a network check; otherwise it
 * uses recent queries from loader 2 (RecentQueriesLoader). It also decides how selected items
 * become ids and how they are removed. The host activity must be a RubricListener, and the parent
 * fragment must be both a RefreshListener and an ActionBarController. Lifecycle steps set bit
 * flags so that each teardown step runs only when its matching setup step has run.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.app.queries.QueryRepository;
import ru.weltelor.android.auto.model.objects.Query;
import ru.weltelor.android.auto.model.objects.SearchState;
import ru.weltelor.android.auto.model.objects.TempQuery;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.StatusBarActionModeCallback;
import ru.weltelor.android.auto.ui.adapters.QueryAdapter;
import ru.weltelor.android.auto.ui.callbacks.ActionBarController;
import ru.weltelor.android.auto.ui.callbacks.RubricListener;
import ru.weltelor.android.auto.ui.fragments.dialogs.ConfirmDialogFragment;
import ru.weltelor.android.auto.ui.loaders.QueriesLoader;
import ru.weltelor.android.auto.ui.loaders.RecentQueriesLoader;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.presenter.SavedQueriesPresenter;
import ru.weltelor.android.utils.library.NumberUtils;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;
import ru.weltelor.android.utils.library.view.EmptyView;

public final class SavedQueriesFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SavedQueriesPresenter.SavedQueriesView {

    /**
     * Request code the confirmation dialog is targeted with; onActivityResult acts only on results
     * carrying this code together with RESULT_OK.
     */
    private static final int RC_CONFIRM_SAVED_REMOVE = 33;

	protected QueryAdapter adapter;
	protected EmptyView emptyView;
	protected ListView listView;
	protected ActionBarController queryController;
	protected RubricListener formListener;
	protected RemoveConfirmation removeAction;

    /**
     * Search type, starting at 1 and replaced from saved state or arguments. It is passed along
     * when opening items and is checked with isDefaultType by the saved strategy.
     */
    private int queryMode = 1;
	private View.OnClickListener retryListener;
	private View.OnClickListener reloadListener;
	private String errorButtonText;

	/**
	 * Set once a loader has filled the list; while true, further loader deliveries are ignored.
	 * loadQueries and reload clear it.
	 */
	protected boolean dataLoaded = false;
    /**
     * Every load, id collection, removal and item open is delegated to this strategy. It starts as
     * the temp strategy, and onCreate and reloadData swap in the saved one when logged in.
     */
    protected SelectionStrategy selectionHandler = new TempSelectionStrategy();

    private SavedQueriesPresenter controller;
	protected RefreshListener refreshListener;

    @Override
    protected void setPresenter(Presenter presenter) {
        // The factory from createPresenterFactory builds a SavedQueriesPresenter, which is what
        // makes this cast hold.
        controller = (SavedQueriesPresenter) presenter;
    }

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		FragmentActivity activity = getActivity();
		// Any failing cast is rethrown as a new ClassCastException whose message names the
		// activity.
		try {
			formListener = (RubricListener) activity;
			refreshListener = (RefreshListener) getParentFragment();
            queryController = (ActionBarController) getParentFragment();
        } catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IFormActionListener and IQueryController");
		}
        // Bit 1 marks the listeners as bound. onDetach clears them only when it is set, and
        // onActivityCreated starts the first load only when it is set.
        setFlag(1);
    }

	@Override
	public void onDetach() {
		super.onDetach();
        if (hasFlag(1)) {
            formListener = null;
            refreshListener = null;
            queryController = null;
            toggleFlag(1);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
        // Login state is read once here; a later login or logout is picked up only through
        // reloadData.
        if (App.isLoggedIn()) {
            selectionHandler = new SavedSelectionStrategy();
        }
        adapter = new QueryAdapter(getActivity());
		adapter.setActive(true);
        removeAction = new RemoveConfirmation();
		errorButtonText = getString(R.string.error_button);
		// The empty state's button asks the host to scroll to the current queryMode, while the
		// error button forces a fresh load.
		retryListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				formListener.scrollTo(queryMode);
			}
		};
		reloadListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadQueries(true);
			}
		};
        setFlag(2);
    }

    @Override
    protected String getScreenName() {
        return "SavedQueriesFragment";
    }

    @Override
    protected AnalyticsParamsBuilder createScreenInfo() {
        return null;
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
        if (hasFlag(2)) {
            adapter.unobserve();
            // onDestroy runs before onDetach, so queryController has not yet been cleared at this
            // point.
            queryController.hideKeyboard();
            toggleFlag(2);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved state takes priority over arguments; with neither, queryMode keeps its current
		// value, which is 1 on first creation.
		if (savedInstanceState != null) {
            queryMode = SearchFormFragment.getSearchType(savedInstanceState);
		} else {
			if (getArguments() != null) {
                queryMode = SearchFormFragment
                        .getSearchType(getArguments());
			}
		}
        // The adapter observes only when the strategy reports removable items: never for temp, and
        // only for the default type for saved.
        adapter.setObserving(selectionHandler.isRemovable());
		View rootLayout = inflater.inflate(R.layout.common_list, container, false);
		emptyView = (EmptyView) rootLayout.findViewById(R.id.empty);
		// The empty view starts with the no-queries message; loadQueries replaces it with the
		// loading indicator.
		showEmptyState();
		listView = (ListView) rootLayout.findViewById(R.id.list);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.basic_light_gray)));
		listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(new ScrollStateListener());
        setFlag(4);
        return rootLayout;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        if (hasFlag(4)) {
            toggleFlag(4);
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        if (hasFlag(1)) {
            // Passing false means initLoader, so a loader that already holds data is reused rather
            // than restarted.
            loadQueries(false);
            setFlag(8);
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adapter stays active while the fragment is started; onStop switches it off again.
		adapter.setActive(true);
        setFlag(16);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (hasFlag(16)) {
            adapter.setActive(false);
            toggleFlag(16);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled dialogs and other request codes are ignored. The "ids" array is the one
        // RemoveConfirmation put into the dialog extras, boxed back into a list for the strategy.
        if (requestCode == RC_CONFIRM_SAVED_REMOVE && resultCode == Activity.RESULT_OK) {
            Bundle ids = ConfirmDialogFragment.getExtras(data);
            long[] idArray = ids.getLongArray("ids");
            if (idArray != null) {
                List<Long> selection = new ArrayList<>();
                for (long id : idArray) selection.add(id);
                selectionHandler.removeItems(selection);
            }
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        queryMode = SearchFormFragment.getSearchType(savedInstanceState);
    }

    @Override
	public void reloadData() {
        // The old strategy's loader is destroyed before the swap, so it stops delivering into the
        // list the new strategy fills.
        selectionHandler.release();
        if (App.isLoggedIn()) {
            selectionHandler = new SavedSelectionStrategy();
        } else {
            selectionHandler = new TempSelectionStrategy();
        }
        // Observation is re-evaluated because the new strategy may answer isRemovable differently.
        adapter.setObserving(selectionHandler.isRemovable());
		reload();
    }

	@Override
	protected CarSelectionFragment.AddressListener getPresenterHost() {
		return (CarSelectionFragment.AddressListener) getParentFragment();
	}

    @Override
    protected PresenterFactory<SavedQueriesPresenter> createPresenterFactory() {
        return SavedQueriesPresenter.getFactory();
    }

	@Override
	public void reload() {
		dataLoaded = false;
		loadQueries(true);
	}

	@Override
	public void onId(long requestId) {
		// Load failure: the empty view shows the failure text with a reload button, and the error
		// id is passed on together with the empty view.
		String text = getString(R.string.saved_queries_load_failed);
		emptyView.showMessage(text, errorButtonText, reloadListener);
        navigationController.showEmptyError(requestId, emptyView, text);
	}

	@Override
	public void showError(long requestId) {
        // Reports a failed removal by its request id, formatting the saved-queries error text with
        // a fixed word argument.
        navigationController.showError(requestId, getString(R.string.error_action_saved_queries, "удалить"));
	}

	@Override
	public void showSuccess() {
		// Shows the loading indicator; loadQueries calls it at the start of every load.
		emptyView.showLoading("");
    }

    @Override
    public void showFailure() {
        // Reached when the saved strategy finds no connection; the button retries through
        // loadQueries(true).
        emptyView.showMessage(getString(R.string.error_connection), errorButtonText, reloadListener);
    }

	private final class QueriesLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<TempQuery>> {

		@Override
		public void onLoadFinished(Loader<List<TempQuery>> loader, List<TempQuery> data) {
            // A redelivered result is ignored until loadQueries() clears dataLoaded, so the list is
            // filled at most once per load. The ArrayList copy only widens List<TempQuery> to
            // List<Query>, and it throws if data is null.
            if (!dataLoaded) {
                dataLoaded = true;
                showQueries(new ArrayList<Query>(data));
            }
        }

		@Override
		public Loader<List<TempQuery>> onCreateLoader(int arg0, Bundle arg1) {
			// Callbacks for loader 2, used by TempSelectionStrategy.
			return new RecentQueriesLoader(getActivity());
		}

		@Override
		public void onLoaderReset(Loader<List<TempQuery>> arg0) {
		}

	}

	private final class DataLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<TimedResult<Void, SearchState>> {

		@Override
		public Loader<TimedResult<Void, SearchState>> onCreateLoader(int id, Bundle args) {
			// Callbacks for loader 1, used by SavedSelectionStrategy.
			return new QueriesLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<TimedResult<Void, SearchState>> loader,
				TimedResult<Void, SearchState> data) {
            // Null results are skipped. A nonzero errorCode goes to onId and leaves dataLoaded
            // false, so a later delivery can still fill the list. On success, the queries come
            // from the SearchState response.
            if (!dataLoaded && data != null) {
                if (data.errorCode != 0L) {
                    onId(data.errorCode);
                } else {
                    dataLoaded = true;
                    SearchState state = data.response;
                    showQueries(state.queries);
                }
            }
        }

		@Override
		public void onLoaderReset(Loader<TimedResult<Void, SearchState>> loader) {
		}

	}

	private final class ActionCallback extends StatusBarActionModeCallback {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false leaves the menu as onCreateActionMode built it.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			// Item 2 is the delete item added in onCreateActionMode. Removal starts only with a
			// connection and a non-empty selection, but the keyboard is hidden in every case.
			case 2:
                Map<Integer, Query> selection = adapter.getSelectedItemMap();
                if (App.getNetworkChecker().checkConnection(true)) {
                    if (selection != null && !selection.isEmpty()) {
                        removeAction.onSelectionChanged(selection);
                    }
                }
				queryController.hideKeyboard();
				break;
			}
			// Returns true for any item id, so every action click counts as handled.
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			super.onDestroyActionMode(mode);
			// Leaving action mode drops the adapter selection and tells the host to clear its
			// search.
			adapter.clearSelection();
			queryController.clearSearch();
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			super.onCreateActionMode(mode, menu);
			MenuItemCompat.setShowAsAction(menu
					.add(Menu.NONE, 2, Menu.NONE, R.string.ab_my_remove)
                    .setIcon(R.drawable.ic_delete_white_24dp), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

        @Override
        public int getStatusBarColor() {
            return ContextCompat.getColor(getContext(), R.color.primary_dark);
        }

        @Override
        public Window getWindow() {
            return getActivity().getWindow();
        }

    }

    /**
     * The list and dataLoaded are reset before the strategy starts its loader, so the first
     * delivery fills an empty list; showSuccess puts up the loading indicator meanwhile.
     */
    private void loadQueries(boolean forceLoad) {
        adapter.clear();
        dataLoaded = false;
        showSuccess();
        selectionHandler.loadItems(forceLoad);
    }

	/**
	 * The empty view is reset to the no-queries message first, so an empty result shows that
	 * message instead of the loading indicator.
	 */
	protected final void showQueries(List<Query> queries) {
		showEmptyState();
		adapter.addItems(queries);
	}

	private void showEmptyState() {
		emptyView.showMessage(getString(R.string.queries_empty_data_text),
				getString(R.string.queries_empty_data_button_text), retryListener);
	}

	/**
	 * Tracks whether the list sits at either edge and switches the adapter's active state around
	 * scrolling.
	 */
	private final class ScrollStateListener implements AbsListView.OnScrollListener {

		boolean atTop = false;
		boolean atBottom = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// While scrolling, the adapter is active only for one refresh when the list is at an
			// edge, then inactive. For example, a fling starting at the top sets it active,
			// notifies, and sets it inactive. Reaching idle makes it active again and refreshes
			// all rows.
			if (scrollState != SCROLL_STATE_IDLE) {
				boolean doRedraw = (atTop || atBottom);
				adapter.setActive(doRedraw);
				if (doRedraw) {
					adapter.notifyDataSetChanged();
				}
				adapter.setActive(false);
			}
			if (scrollState == SCROLL_STATE_IDLE) {
				adapter.setActive(true);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// atBottom compares the end of the visible range with the total, e.g. first 10 plus 5
			// visible equals 15 items. With no items, 0 + 0 == 0, so it is true as well.
			atTop = (firstVisibleItem == 0);
			atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Outside search mode a click opens the item through the strategy. During search it
		// toggles the selection, updates the count title, and hides the keyboard once nothing is
		// selected.
		if (!queryController.isSearching()) {
            selectionHandler.openItem(position);
        } else {
			adapter.toggleSelection(position);
			updateSelectionTitle();
			if (adapter.getSelectedItems().size() == 0) {
				queryController.hideKeyboard();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row is toggled first in both branches. An action mode starts only when not already
		// searching, and returning true keeps the list from also firing onItemClick.
		adapter.toggleSelection(position);
		if (!queryController.isSearching()) {
			queryController.startActionMode(new ActionCallback());
			updateSelectionTitle();
		} else {
			updateSelectionTitle();
			if (adapter.getSelectedItems().size() == 0) {
				queryController.hideKeyboard();
			}
		}
		return true;
	}

	private void updateSelectionTitle() {
		// The title is the selection count as text, e.g. "3" for three selected rows.
		queryController.showTitle(String.valueOf(adapter.getSelectedItems().size()));
	}
	
	protected abstract class SelectionHandler {
		public final void onSelectionChanged(Map<Integer, Query> map) {
            // The current strategy turns the selection into ids, so those ids mean the map keys
            // for temp queries and the query ids for saved ones.
            performRemove(selectionHandler.collectIds(map));
		}

		protected abstract void performRemove(List<Long> ids);
	}

    protected final class RemoveConfirmation extends SelectionHandler {
        @Override
        protected void performRemove(List<Long> ids) {
            FragmentManager manager = getFragmentManager();
            Bundle extras = new Bundle();
            // Unboxed into a long[] for the Bundle; onActivityResult reads the same array back
            // under "ids".
            long[] idArray = new long[ids.size()];
            for (int i = 0; i < ids.size(); i++) idArray[i] = ids.get(i);
            extras.putLongArray("ids", idArray);
            ConfirmDialogFragment f = ConfirmDialogFragment.newInstance(
                    getString(R.string.conf_dialog_title),
                    getString(R.string.conf_dialog_message_queries), extras);
            // Targeting this fragment with the request code routes the dialog's result to
            // onActivityResult here.
            f.setTargetFragment(SavedQueriesFragment.this, RC_CONFIRM_SAVED_REMOVE);
            f.show(manager, "conf_remove_saved");
        }
    }

    private interface SelectionStrategy {
        boolean isRemovable();

        void release();

        void loadItems(boolean forceLoad);

        List<Long> collectIds(Map<Integer, Query> selection);

        void removeItems(List<Long> ids);

        void openItem(int position);
    }

    private class TempSelectionStrategy implements SelectionStrategy {

        @Override
        public boolean isRemovable() {
            return false;
        }

        @Override
        public void release() {
            // Loader 2 is the one loadItems starts, so destroying it stops any pending delivery.
            getLoaderManager().destroyLoader(2);
        }

        @Override
        public void loadItems(boolean forceLoad) {
            // forceLoad restarts the loader and drops its cached result; otherwise initLoader
            // reuses an existing loader and redelivers its last data.
            if (forceLoad) {
                getLoaderManager().restartLoader(2,
                        null, new QueriesLoaderCallbacks());
            } else {
                getLoaderManager().initLoader(2,
                        null, new QueriesLoaderCallbacks());
            }
        }

        @Override
        public List<Long> collectIds(Map<Integer, Query> selection) {
            List<Long> ids = new ArrayList<>();
            // The map's Integer keys, widened to long, serve as ids here rather than any id stored
            // in the queries.
            for (Integer id : selection.keySet()) {
                ids.add((long) id);
            }
            return ids;
        }

        @Override
        public void removeItems(List<Long> ids) {
            List<Integer> idsToDelete = new ArrayList<>();
            for (Long id : ids) {
                // Each id is narrowed back to int through NumberUtils.clampToInt before going to
                // the presenter.
                idsToDelete.add(NumberUtils.clampToInt(id));
            }
            controller.updateSubscriptions(idsToDelete);
        }

        @Override
        public void openItem(int position) {
            TempQuery query = (TempQuery) adapter.getItem(position);
            // Under this strategy the list is filled from RecentQueriesLoader's TempQuery results,
            // which is what the cast relies on.
            formListener.openSearch(query.rubricParams, query.params, query.descParams, queryMode);
        }
    }

    private class SavedSelectionStrategy implements SelectionStrategy {

        @Override
        public boolean isRemovable() {
            // Saved queries count as removable only for the default search type.
            return SearchFormFragment.isDefaultType(queryMode);
        }

        @Override
        public void release() {
            getLoaderManager().destroyLoader(1);
        }

        @Override
        public void loadItems(boolean forceLoad) {
            // Without a connection, the failure message is shown and no loader is started.
            if (!App.getNetworkChecker().checkConnection(false)) {
                showFailure();
            } else {
                // If the location store marks a change for the current user id, the parent
                // refreshes and the mark is reset before loading. This gives one refresh per
                // change.
                String itemKey = App.getAuthManager().store.getAuthData().userId;
                if (App.getLocationService().store.isChanged(itemKey)) {
                    refreshListener.refresh();
                    App.getLocationService().store.resetChanged(itemKey);
                }
                if (forceLoad) {
                    getLoaderManager().restartLoader(1,
                            null, new DataLoaderCallbacks());
                } else {
                    getLoaderManager().initLoader(1,
                            null, new DataLoaderCallbacks());
                }
            }
        }

        @Override
        public List<Long> collectIds(Map<Integer, Query> selection) {
            List<Long> ids = new ArrayList<>();
            // Uses each query's own id, unlike the temp strategy, which uses the map keys.
            for (Query item : selection.values()) {
                ids.add(item.getQueryId());
            }
            return ids;
        }

        @Override
        public void removeItems(List<Long> ids) {
            controller.deleteQueries(ids);
        }

        @Override
        public void openItem(int position) {
            Query query = adapter.getItem(position);
            // For the default type, the opened query is deleted from the local repository before
            // it is opened.
            if (SearchFormFragment.isDefaultType(queryMode)) {
                QueryRepository repo = App.getQueryRepository();
                repo.delete(query.getQueryId());
            }
            RubricParams rubricParams = RubricParams.createFromRubrics(
                    query.getRubric(), query.getSubrubric());
            formListener.openRubricItem(rubricParams, query.getQueryId(), queryMode);
            // the opened query is no longer marked in the list
            adapter.counts.remove(Long.valueOf(adapter.getItem(position).getQueryId()));
        }
    }

	/**
	 * Implemented by the parent fragment; the saved strategy calls it when the location store
	 * reports a change.
	 */
	public interface RefreshListener {
		void refresh();
	}

}
