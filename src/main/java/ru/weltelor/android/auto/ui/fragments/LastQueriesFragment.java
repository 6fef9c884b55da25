/*
 * Lists saved search queries loaded by SavedQueriesLoader. A tap opens the saved search with the
 * current sortOrder. A long press starts a selection action mode through the parent fragment's
 * ActionBarController, and the delete action asks for confirmation with a ConfirmDialogFragment.
 * The dialog's result comes back to onActivityResult under request code 32, and the selected
 * positions go to SearchPresenter.fetchByIds. The queries field acts as a one-shot gate: loadData
 * and showResults set it to null, and onLoadFinished fills it once and ignores further deliveries
 * until it is nulled again.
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
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.auto.model.objects.Query;
import ru.weltelor.android.auto.model.objects.TempQuery;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.StatusBarActionModeCallback;
import ru.weltelor.android.auto.ui.adapters.QueryAdapter;
import ru.weltelor.android.auto.ui.callbacks.ActionBarController;
import ru.weltelor.android.auto.ui.callbacks.RubricListener;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.presenter.SearchPresenter;
import ru.weltelor.android.auto.ui.fragments.dialogs.ConfirmDialogFragment;
import ru.weltelor.android.auto.ui.loaders.SavedQueriesLoader;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;
import ru.weltelor.android.utils.library.view.EmptyView;

public final class LastQueriesFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SearchPresenter.SearchView {

    protected QueryAdapter adapter;
    /**
     * Copy of the last loaded queries; null while a load is pending.
     */
    protected List<Query> queries;
    protected ListView listView;
    protected EmptyView emptyView;
    protected RubricListener listener;
    protected ActionBarController actionBarController;
    private SearchPresenter presenter;
    private View.OnClickListener emptyClickListener;
    /**
     * Search type read by SearchFormFragment.getSearchType; it stays 1 when neither saved state
     * nor arguments supply one.
     */
    private int sortOrder = 1;

    @Override
    protected void setPresenter(Presenter t) {
        // The presenter handed over by the base class is stored as a SearchPresenter, so any other
        // Presenter type fails this cast.
        presenter = (SearchPresenter) t;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity context2 = getActivity();
        try {
            listener = (RubricListener) context2;
            // The action bar controller comes from the parent fragment, not the activity. With no
            // parent fragment the cast of null gives null here without an exception.
            actionBarController = (ActionBarController) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context2.toString() + " must implement IFormActionListener");
        }
        setFlag(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (hasFlag(1)) {
            listener = null;
            actionBarController = null;
            toggleFlag(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        adapter = new QueryAdapter(getActivity());
        emptyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-list button passes the current sortOrder to the host's scrollTo.
                listener.scrollTo(sortOrder);
            }
        };
        setFlag(2);
    }

    @Override
    protected String getScreenName() {
        return "LastQueriesFragment";
    }

    @Override
    protected AnalyticsParamsBuilder createScreenInfo() {
        // Returns null, so no screen info is built here.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hasFlag(2)) {
            // This runs before onDetach in the fragment lifecycle, so actionBarController is still
            // set when the keyboard is hidden here.
            adapter.unobserve();
            actionBarController.hideKeyboard();
            toggleFlag(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence over the fragment arguments when reading the search type.
        if (savedInstanceState != null) {
            sortOrder = SearchFormFragment.getSearchType(savedInstanceState);
        } else if (getArguments() != null) {
            sortOrder = SearchFormFragment.getSearchType(getArguments());
        }

        View view = inflater.inflate(R.layout.common_list, container, false);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.basic_light_gray)));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));
        listView.setOnItemClickListener(this);
        // Long presses start or extend multi-selection; see onItemLongClick.
        listView.setOnItemLongClickListener(this);
        setFlag(4);
        return view;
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
            // Starts the queries loader only while the attached flag is set, reusing an existing
            // loader's result.
            loadData(false);
            setFlag(8);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        sortOrder = SearchFormFragment.getSearchType(savedInstanceState);
    }

    @Override
    protected CarSelectionFragment.AddressListener getPresenterHost() {
        // The parent fragment is cast to CarSelectionFragment.AddressListener to act as the
        // presenter host.
        return (CarSelectionFragment.AddressListener) getParentFragment();
    }

    @Override
    protected PresenterFactory<SearchPresenter> createPresenterFactory() {
        return SearchPresenter.getFactory();
    }

    @Override
    public void showResults() {
        // Nulling queries lets the restarted loader's next result through the gate in
        // onLoadFinished.
        queries = null;
        loadData(true);
    }

    @Override
    public void showSuccess() {
        emptyView.showProgress("");
    }

    @Override
    public void showFailure() {
    }

    @Override
    public void onId(long error) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the controller reports no search or selection in progress, a tap opens the query.
        // Otherwise the tap toggles selection, and emptying the selection only hides the keyboard
        // without ending the action mode.
        if (!actionBarController.isSearching()) {
            TempQuery tempQuery = (TempQuery) parent.getAdapter().getItem(position);
            // The query is passed to SearchPresenter.search before the host opens the search with
            // the query's rubric, search and description parameters.
            SearchPresenter.search(tempQuery);
            listener.openSearch(
                    tempQuery.rubricParams,
                    tempQuery.params,
                    tempQuery.descParams,
                    sortOrder);
        } else {
            adapter.toggleSelection(position);
            updateSelectionCount();
            if (adapter.getSelectedItems().size() == 0) {
                actionBarController.hideKeyboard();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection is toggled before anything else, so the count shown in the title already
        // includes the pressed row.
        adapter.toggleSelection(position);
        if (!actionBarController.isSearching()) {
            actionBarController.startActionMode(new QueryActionModeCallback());
            updateSelectionCount();
        } else {
            updateSelectionCount();
            if (adapter.getSelectedItems().size() == 0) {
                actionBarController.hideKeyboard();
            }
        }
        // Returning true consumes the long press, so the ListView does not also deliver a click
        // for it.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 32 is the request code given to the confirm dialog in QueryActionModeCallback, and
        // "positions" is the key the action mode put the selected positions under.
        if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            SearchPresenter.fetchByIds(ConfirmDialogFragment
                    .getExtras(data)
                    .getIntegerArrayList("positions"));
        }
    }

    /**
     * Clears the gate and the adapter and shows progress before starting loader 1. restart=true
     * discards the previous result, while false reuses the existing loader.
     */
    private void loadData(boolean restart) {
        queries = null;
        adapter.clear();
        showSuccess();
        if (restart) {
            getLoaderManager().restartLoader(1, null, new QueriesLoaderCallbacks());
        } else {
            getLoaderManager().initLoader(1, null, new QueriesLoaderCallbacks());
        }
    }

    protected final void showEmptyView() {
        emptyView.showMessage(getString(R.string.queries_empty_data_text),
                getString(R.string.queries_empty_data_button_text),
                emptyClickListener);
        // The message is set before the items are replaced, so if the list is empty the empty view
        // already shows the right text.
        adapter.replaceItems(queries);
    }

    private void updateSelectionCount() {
        // The action-mode title is the selection size as text, for example "3" with three rows
        // selected.
        actionBarController.showTitle(String.valueOf(adapter.getSelectedItems().size()));
    }

    private final class QueriesLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<TempQuery>> {

        @Override
        public Loader<List<TempQuery>> onCreateLoader(int id, Bundle args) {
            return new SavedQueriesLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<TempQuery>> loader, List<TempQuery> data) {
            // With queries already set, later deliveries from the loader are ignored until
            // loadData or showResults nulls it. A null data list would throw in the loop below.
            if (queries == null) {
                queries = new ArrayList<>();
                for (TempQuery query : data) {
                    queries.add(query);
                }
                showEmptyView();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<TempQuery>> loader) {

        }
    }

    private final class QueryActionModeCallback extends StatusBarActionModeCallback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);
            // Adds a single delete item with id 1, always shown as an action icon.
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, 1, Menu.NONE, R.string.ab_my_remove)
                            .setIcon(R.drawable.ic_delete_white_24dp),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false: the menu is not changed on prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case 1:
                    // Ask for confirmation; the selected positions come back in onActivityResult
                    final ArrayList<Integer> positions = new ArrayList<>(adapter.getSelected());
                    FragmentManager fm = getFragmentManager();
                    Bundle extras = new Bundle();
                    extras.putIntegerArrayList("positions", positions);
                    ConfirmDialogFragment removeConfirmDialog =
                            ConfirmDialogFragment.newInstance(
                                    getString(R.string.conf_dialog_title),
                                    getString(R.string.conf_dialog_message_queries),
                                    extras);
                    // The target fragment and request code route the dialog's result back to this
                    // fragment's onActivityResult.
                    removeConfirmDialog.setTargetFragment(LastQueriesFragment.this, 32);
                    removeConfirmDialog.show(fm, "conf_remove_last");
                    // The action mode stays open while the dialog is shown; only the keyboard is
                    // hidden.
                    actionBarController.hideKeyboard();
                    return true;
            }
            // Any other item id is also reported as handled.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            super.onDestroyActionMode(mode);
            // Leaving the action mode clears both the row selection and the controller's search
            // state.
            adapter.clearSelection();
            actionBarController.clearSearch();
        }

        @Override
        public Window getWindow() {
            // Window and colour used by the StatusBarActionModeCallback base class for the status
            // bar while the mode is open.
            return getActivity().getWindow();
        }

        @Override
        public int getStatusBarColor() {
            return ContextCompat.getColor(getContext(), R.color.primary_dark);
        }
    }
}
