/*
 * Shows two pages of stored search queries in a pager linked to a tab layout that the host
 * activity supplies, and keeps the current page and search type across recreation. When
 * App.isLoggedIn() returns true, a RecentQueriesLoader fills guestQueries once. A non-empty list
 * adds menu item 3, which opens a confirmation dialog; the dialog's result then opens
 * SaveGuestQueriesDialog with those queries. The pager adapter keeps each page it creates, so
 * hideProgress, onRetry and restoreState can reload the pages or pass them new search arguments.
 * The host activity must implement both ErrorCallback and RubricListener, and child presenters are
 * looked up through the ScopedPresenter handed to setPresenter.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.model.objects.TempQuery;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.ActionBarController;
import ru.weltelor.android.auto.ui.callbacks.ErrorCallback;
import ru.weltelor.android.auto.ui.callbacks.ListController;
import ru.weltelor.android.auto.ui.callbacks.RubricListener;
import ru.weltelor.android.auto.ui.callbacks.ContentView;
import ru.weltelor.android.auto.ui.fragments.dialogs.ConfirmDialogFragment;
import ru.weltelor.android.auto.ui.fragments.dialogs.SaveGuestQueriesDialog;
import ru.weltelor.android.auto.ui.loaders.RecentQueriesLoader;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.presenter.ScopedPresenter;
import ru.weltelor.android.auto.ui.presenter.PresenterView;
import ru.weltelor.android.auto.ui.views.InfoView;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;

public class CommonQueriesFragment extends BaseFragment implements ActionBarController, ContentView.ProgressListener,
        ContentView.Retryable, ListController.RefreshListener, SavedQueriesFragment.RefreshListener, CarSelectionFragment.AddressListener {

    /**
     * Request code for the save confirmation dialog; onActivityResult acts only on results
     * carrying it, which arrive because the dialog gets this fragment as its target.
     */
    private static final int REQUEST_CONFIRMATION_DIALOG = 31;
    private ViewPager pager;
    private TabLayout tabLayout;

    private RubricListener formActionListener;
    private QueriesPagerAdapter pagerAdapter;
    /**
     * Null until the loader first delivers and again after onRetry; onLoadFinished assigns it only
     * while null, so later deliveries are ignored until onRetry clears it.
     */
    private List<TempQuery> guestQueries;
    /**
     * Set by casting in setPresenter, so the presenter passed in must be a ScopedPresenter;
     * findPresenter dereferences it without a null check.
     */
    private ScopedPresenter presenter;
    /**
     * Non-null while an action mode started through startActionMode is active; isSearching reports
     * exactly this.
     */
    private ActionMode actionMode;
    private InfoView searchTypeInfo;

    private int currentPage = 0;
    /**
     * Search type 1 is what createArguments writes; any other value adds the new search menu item
     * and is passed to every page's arguments.
     */
    private int searchType = 1;
    private ErrorCallback actionBarHost;

    @Override
    protected final void setPresenter(Presenter basePresenter) {
        presenter = (ScopedPresenter) basePresenter;
    }

    /**
     * Page index goes under "page" and the type under "SearchType"; onCreate reads both back, and
     * onSaveInstanceState writes the same keys.
     */
    public static Bundle createArguments(int page) {
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putInt("SearchType", 1);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Both casts must succeed; a failure is rethrown as a ClassCastException that names the
        // activity.
        try {
            actionBarHost = (ErrorCallback) activity;
            formActionListener = (RubricListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActionBarHost and IFormActionListener");
        }
        // Registers this fragment with authController for the attached period; onDetach clears the
        // listener before calling super.
        authController.setListener(this);
        setFlag(1);
    }

    @Override
    public void onDetach() {
        authController.setListener(null);
        super.onDetach();
        // Flag 1 is set in onAttach, so the callbacks are cleared and the flag toggled off only
        // after a matching attach.
        if (hasFlag(1)) {
            actionBarHost = null;
            formActionListener = null;
            toggleFlag(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Saved state takes priority over the arguments because it holds the same keys with the
        // live values; e.g. arguments with page 0, but a saved page of 1 after rotation, restores
        // page 1.
        Bundle args = savedInstanceState != null ?
                savedInstanceState : getArguments();
        if (args != null) {
            currentPage = args.getInt("page", 0);
            searchType = SearchFormFragment.getSearchType(args);
        }
        // The adapter is created once per fragment instance instead of per view, so its page
        // references outlive view recreation; the child fragment manager makes the pages children
        // of this fragment.
        pagerAdapter = new QueriesPagerAdapter(getChildFragmentManager());
        setFlag(2);
    }

    @Override
    protected final String getScreenName() {
        return "CommonQueriesFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hasFlag(2)) {
            toggleFlag(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View skeleton = inflater.inflate(R.layout.common_query_tabs, container, false);
        // actionBarHost is set in onAttach, so the tab layout is already available here.
        tabLayout = actionBarHost.getTabLayout();
        searchTypeInfo = (InfoView) skeleton.findViewById(R.id.search_type);
        // The search type label is hidden for the default type and shown with its text otherwise.
        searchTypeInfo.setVisibility(SearchFormFragment.isDefaultType(searchType) ? View.GONE : View.VISIBLE);
        searchTypeInfo.setText(SearchFormFragment.getSearchLabel(searchType));
        pager = (ViewPager) skeleton.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setVisibility(View.VISIBLE);
        // On each page change: finish any action mode, store the position, retitle the screen,
        // send the tab analytics event, and pass 3 to authController for page 0 or 4 for any other
        // page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                hideKeyboard();
                currentPage = position;
                setTitleText(getTabTitle(position));
                trackTab(position);
                authController.setPosition(position == 0 ? 3 : 4);
            }
        });
        setFlag(4);
        return skeleton;
    }

    @Override
    public void onDestroyView() {
        // Removing the listener stops the old pager from calling back into this fragment after its
        // view is gone.
        pager.clearOnPageChangeListeners();
        // The activity-owned tab layout is hidden only when the fragment is actually being
        // removed; if only the view is torn down it stays visible.
        if (isRemoving()) {
            tabLayout.setVisibility(View.GONE);
        }
        toggleFlag(4);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader is used here (restart false), so a loader that survived recreation hands back
        // its existing result instead of loading again.
        setTitleText(getTabTitle(currentPage));
        startQueriesLoader(false);
        setFlag(8);
    }

    @Override
    public void onStart() {
        super.onStart();
        setFlag(16);
    }

    @Override
    public void onStop() {
        super.onStop();
        toggleFlag(16);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before onCreateView the pager is null and nothing is written, so onCreate falls back to
        // the arguments.
        if (pager != null) {
            outState.putInt("page", pager.getCurrentItem());
            outState.putInt("SearchType", searchType);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item 1 appears only for a non-default search type; item 3 appears only when guest
        // queries are pending, and the menu is rebuilt after they load.
        if (searchType != 1) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, 1, 0, R.string.ab_new_search).setIcon(R.drawable.ic_search_white_24dp),
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (guestQueries != null && !guestQueries.isEmpty()) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, 3, 0, R.string.ab_guest_queries).setIcon(R.drawable.ic_content_copy_white_24dp),
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Item 3 runs refresh, which opens the save confirmation dialog.
            case 3: {
                refresh();
                break;
            }
            case 1: {
                if (formActionListener != null) {
                    // Item 1 asks the activity to scroll to the search form for the current type;
                    // nothing happens after onDetach has cleared the listener.
                    formActionListener.scrollTo(searchType);
                }
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public final void restoreState(Bundle bundle) {
        // Applies a bundle with the same keys to the live fragment, so the view must exist: pager
        // and searchTypeInfo are used directly.
        super.restoreState(bundle);
        final int page = bundle.getInt("page", 0);
        if (page != currentPage) {
            // Switches pages without animation and only when the page differs.
            pager.setCurrentItem(page, false);
            currentPage = page;
        }
        // This local shadows the field; the field is updated only when the types differ, and only
        // then do the label and the pages' arguments change.
        int searchType = SearchFormFragment.getSearchType(bundle);
        if (this.searchType != searchType) {
            this.searchType = searchType;
            searchTypeInfo.setVisibility(
                    SearchFormFragment.isDefaultType(this.searchType) ? View.GONE : View.VISIBLE
            );
            searchTypeInfo.setText(SearchFormFragment.getSearchLabel(this.searchType));
            final Bundle args = SearchFormFragment.createSearchArgs(this.searchType);
            if (pagerAdapter != null) {
                pagerAdapter.applyFragmentArgs(args);
            }
        }
    }

    @Override
    protected final PresenterFactory<ScopedPresenter> createPresenterFactory() {
        return new PresenterFactory<ScopedPresenter>() {
            @Override
            public ScopedPresenter create() {
                // The factory's result is cast, so it must produce a ScopedPresenter.
                return (ScopedPresenter) new ScopedPresenter.Factory().create();
            }
        };
    }

    @Override
    public final <P extends Presenter> P findPresenter(String tag, PresenterFactory<P> pf) {
        return presenter.getPresenter(tag, pf);
    }

    @Override
    protected final PresenterView createPresenterHolder() {
        return null;
    }

    /**
     * Does nothing without pending guest queries; otherwise copies them into an ArrayList, which
     * putParcelableArrayList requires, and passes them as dialog extras.
     */
    @Override
    public final void refresh() {
        if (guestQueries != null && !guestQueries.isEmpty()) {
            final ArrayList<TempQuery> queries = new ArrayList<>(guestQueries);
            FragmentManager fm = getFragmentManager();
            Bundle extras = new Bundle();
            extras.putParcelableArrayList("queries", queries);
            ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
                    getString(R.string.save_guest_queries_confirmation_dialog_title),
                    getString(R.string.save_guest_queries_confirmation_dialog_message),
                    extras);
            // With this fragment as target and request code 31, the dialog's result comes back to
            // onActivityResult.
            dialog.setTargetFragment(this, REQUEST_CONFIRMATION_DIALOG);
            dialog.show(fm, "confirmation");
        }
    }

    @Override
    public final void onDrawerStateChanged() {
        hideKeyboard();
    }

    @Override
    public final void hideProgress() {
        // Restarts the loader, which discards its previous result, and then reloads every page
        // that has been created.
        startQueriesLoader(true);
        pagerAdapter.refreshFragments();
    }

    @Override
    public final void onRetry() {
        // Destroys the loader and forgets the queries. Rebuilding the menu drops item 3, and the
        // pages reload.
        getLoaderManager().destroyLoader(1);
        guestQueries = null;
        getActivity().supportInvalidateOptionsMenu();
        pagerAdapter.refreshFragments();
    }

    @Override
    protected final void trackScreen() {
        // Depends on the pager existing, so it must run after onCreateView.
        trackTab(pager.getCurrentItem());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The confirmation dialog hands the queries back to be saved
        if (requestCode == REQUEST_CONFIRMATION_DIALOG && resultCode == Activity.RESULT_OK) {
            final FragmentManager fragmentManager = getFragmentManager();
            final Bundle results = ConfirmDialogFragment.getExtras(data);
            // The queries come back out of the dialog's extras and are copied into a new list for
            // SaveGuestQueriesDialog.
            final ArrayList<TempQuery> queries = results.getParcelableArrayList("queries");
            SaveGuestQueriesDialog.newInstance(new ArrayList<>(queries))
                    .show(fragmentManager, "save");
        }
    }

    @Override
    public final boolean isSearching() {
        return actionMode != null;
    }

    @Override
    public final void startActionMode(ActionMode.Callback callback) {
        // The host must be an AppCompatActivity; the returned mode is kept so later calls can
        // retitle or finish it.
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
    }

    @Override
    public final void showTitle(String title) {
        if (actionMode != null) {
            actionMode.setTitle(title);
        }
    }

    @Override
    public final void hideKeyboard() {
        // Ends the action mode and forgets it; this runs on every page change and drawer change.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public final void clearSearch() {
        // Forgets the action mode without finishing it.
        actionMode = null;
    }

    /**
     * The loader runs only when App.isLoggedIn() returns true; otherwise guestQueries stays
     * null and item 3 never shows. restartLoader discards an existing loader's data, while
     * initLoader reuses it across recreation.
     */
    private void startQueriesLoader(boolean restart) {
        final boolean guest = App.isLoggedIn();
        if (guest) {
            if (restart) {
                getLoaderManager().restartLoader(1, null, new QueriesLoaderCallbacks());
            } else {
                getLoaderManager().initLoader(1, null, new QueriesLoaderCallbacks());
            }
        }
    }

    /**
     * Action bar titles use different strings from the tab labels returned by getPageTitle.
     */
    private String getTabTitle(int position) {
        return getString(position == 0 ? R.string.menu_saved_queries : R.string.menu_last_queries);
    }

    /**
     * Sends one analytics event per tab shown: category "StoredQueries", action "Stored" for page
     * 0 or "Recent" otherwise, plus the orientation.
     */
    private void trackTab(int position) {
        Analytics analytics = Analytics.getInstance();
        AnalyticsParamsBuilder params = new AnalyticsParamsBuilder();
        params.category = "StoredQueries";
        params.action = position == 0 ? "Stored" : "Recent";
        analytics.send(params.addParam("InterfaceOrientation", getOrientation()));
    }

    /**
     * A new callbacks instance is passed on each start, and every method reads the enclosing
     * fragment's state.
     */
    private final class QueriesLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<TempQuery>> {

        @Override
        public final Loader<List<TempQuery>> onCreateLoader(int i, Bundle bundle) {
            return new RecentQueriesLoader(getActivity());
        }

        @Override
        public final void onLoadFinished(Loader<List<TempQuery>> loader, List<TempQuery> data) {
            // Only the first delivery is kept; rebuilding the menu then adds item 3 when the list
            // is non-empty.
            if (guestQueries == null) {
                guestQueries = data;
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        @Override
        public final void onLoaderReset(Loader<List<TempQuery>> loader) {

        }
    }

    /**
     * The count comes from the length of the fragments array, so the pager always has two pages.
     */
    protected final class QueriesPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * A slot stays null until its page is instantiated, so refreshFragments and
         * applyFragmentArgs skip it.
         */
        BaseFragment[] fragments = new BaseFragment[2];

        public QueriesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return fragments.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.query_tab_saved) : getString(R.string.query_tab_last);
        }

        /**
         * Builds a new page whose arguments come from the current searchType; page 0 is the saved
         * list and every other position is the recent list.
         */
        @Override
        public final Fragment getItem(int position) {
            Fragment fr;
            if (position == 0) {
                fr = new SavedQueriesFragment();
            } else {
                fr = new LastQueriesFragment();
            }
            fr.setArguments(SearchFormFragment.createSearchArgs(searchType));
            return fr;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            final Object fr = super.instantiateItem(container, position);
            // Keep a reference to each page so it can be refreshed later
            if (position >= 0 && position < getCount()) {
                if (fr instanceof BaseFragment) {
                    fragments[position] = (BaseFragment) fr;
                }
            }
            return fr;
        }

        /**
         * Asks each created page to reload its data.
         */
        public final void refreshFragments() {
            for (int i = 0; i < getCount(); i++) {
                BaseFragment fr = fragments[i];
                if (fr != null) {
                    fr.reloadData();
                }
            }
        }

        /**
         * Hands the same new search arguments to each created page through its restoreState.
         */
        public final void applyFragmentArgs(Bundle args) {
            for (int i = 0; i < getCount(); i++) {
                BaseFragment fr = fragments[i];
                if (fr != null) {
                    fr.restoreState(args);
                }
            }
        }
    }
}
