/*
 * Hosts one content fragment chosen by the launching intent and routes the navigation callbacks of
 * many fragments to other screens. createIntent packs a fragment class and its arguments into
 * extras, and createContentFragment reads them back when the base activity builds its content.
 * Most open* callbacks start another instance of this activity with a different fragment. Drawer
 * items that are not searches, feedback and the my-ads targets go instead to MainActivity with a
 * request id and FLAG_ACTIVITY_CLEAR_TOP. Presenters are kept in the worker fragment made by
 * createWorkerFragment, so findPresenter returns null while there is no worker fragment.
 */
package ru.weltelor.android.auto.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.Brand;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.FabAutoShowListener;
import ru.weltelor.android.auto.ui.callbacks.AdvertisementCallbacks;
import ru.weltelor.android.auto.ui.callbacks.EmptyMarker;
import ru.weltelor.android.auto.ui.callbacks.ErrorCallback;
import ru.weltelor.android.auto.ui.callbacks.ToMyAdsCategoryListener;
import ru.weltelor.android.auto.ui.callbacks.FabHost;
import ru.weltelor.android.auto.ui.callbacks.RubricListener;
import ru.weltelor.android.auto.ui.navigation.NavItem;
import ru.weltelor.android.auto.ui.fragments.AdvertisementFragment;
import ru.weltelor.android.auto.ui.fragments.BaseFragment;
import ru.weltelor.android.auto.ui.fragments.CarSelectionFragment;
import ru.weltelor.android.auto.ui.fragments.CommonSearchResultFragment;
import ru.weltelor.android.auto.ui.fragments.EditAdvFragment;
import ru.weltelor.android.auto.ui.fragments.FavoritesFragment;
import ru.weltelor.android.auto.ui.fragments.MyAdsFragment;
import ru.weltelor.android.auto.ui.fragments.RetainedStateFragment;
import ru.weltelor.android.auto.ui.fragments.SearchFormFragment;
import ru.weltelor.android.auto.ui.fragments.SearchResultFragment;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.views.FloatingActionPanel;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;

public class SecondaryActivity extends BaseDrawerActivity implements ErrorCallback, ToMyAdsCategoryListener,
                                                                     FabHost,
                                                                     RubricListener,
                                                                     SearchResultFragment.SearchResultHost,
                                                                     AdvertisementFragment.AdvertisementListener,
                                                                     CarSelectionFragment.AddressListener,
                                                                     CommonSearchResultFragment.Callbacks,
                                                                     FavoritesFragment.FavoritesHost,
                                                                     MyAdsFragment.ListHost,
                                                                     AdvertisementCallbacks {

	/**
	 * Extra keys shared by createIntent and createContentFragment; both must use the same keys or
	 * the content fragment cannot be rebuilt.
	 */
	private static final String FRAGMENT_CLASS_EXTRA = "SecondaryActivity.fragment_class";
	private static final String FRAGMENT_ARGS_EXTRA = "SecondaryActivity.fragment_args";

	//Create intent to open one of the Secondary fragments
	public static Intent createIntent(Context context,
	                                  Class<? extends BaseFragment> fragmentClass,
	                                  Bundle fragmentArgs) {
		// The Class object goes in as a Serializable extra and createContentFragment casts it
		// back, so it must be a BaseFragment subclass; a null fragmentArgs is stored as is and
		// read back as a null bundle.
		Intent intent = new Intent(context, SecondaryActivity.class);
		intent.putExtra(FRAGMENT_CLASS_EXTRA, fragmentClass);
		intent.putExtra(FRAGMENT_ARGS_EXTRA, fragmentArgs);
		return intent;
	}

	/**
	 * Created lazily by getTracker and then reused on every later call.
	 */
	private FabAutoShowListener analytics;

	@Override
	protected final int getLayoutRes() {
		return R.layout.activity_secondary;
	}


	@Override
	protected final Fragment createWorkerFragment() {
		return RetainedStateFragment.newInstance();
	}

	@Override
	protected final Fragment createContentFragment() {
		// Called when the base activity needs its content fragment; the class and arguments come
		// from the extras written by createIntent.
		return instantiateFragment(
			(Class<? extends BaseFragment>) getIntent()
				.getSerializableExtra(FRAGMENT_CLASS_EXTRA),
			getIntent()
				.getBundleExtra(FRAGMENT_ARGS_EXTRA)
		);
	}

	@Override
	protected final void setupDrawerToggle() {
		super.setupDrawerToggle();
		// Runs after super, so the indicator stays off once the base setup is done.
		drawerToggle.setDrawerIndicatorEnabled(false);
	}

	@Override
	protected final void onNavItemClick(NavItem item, int id) {
		// Search items are handled in place through openSearch; every other item is handed to
		// MainActivity with its id.
		if (item.isSearchItem()) {
			openSearch(item.rubricParams, item.searchParams, item.descParams, item.searchType);
		} else {
			openMainActivity(id);
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment gets a say only on large screens with the drawer closed; otherwise back
		// goes straight to the base behaviour.
		if (isLargeScreen() && !drawerLayout.isDrawerOpen(drawerFrame)) {
			// the fragment gets the first chance to handle back
			BaseFragment fragment = findFragment(BaseFragment.class);
			// When the fragment reports isCollapsible() as true, super is skipped and the activity
			// stays open; a null fragment falls through to the normal back action.
			if (fragment == null || !fragment.isCollapsible()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public final void openShort(AdvShort advItem, RubricParams rubricParams) {
		// Same as openShortWithFlag with recommended set to false.
		openShortWithFlag(advItem, rubricParams, false);
	}

	@Override
	public final void openShortWithFlag(AdvShort advItem, RubricParams rubricParams,
	                                     boolean recommended) {
		// Only advItem.advId is passed to the advert screen, not the object itself.
		startActivity(createIntent(this, AdvertisementFragment.class,
			AdvertisementFragment.createArgumentsById(advItem.advId, rubricParams, recommended)));
	}

	@Override
	public final void openBrandAdvertisement(Advertisement advertisement, Brand brand,
	                                          RubricParams rubricParams) {
		// Passes the full advertisement and brand, unlike openShortWithFlag, which passes only the
		// id.
		startActivity(createIntent(this, AdvertisementFragment.class,
			AdvertisementFragment.createArguments(advertisement, brand, rubricParams)));
	}

	@Override
	public final void scrollTo(int position) {
		// Opens the search form as a full screen at the given position.
		startActivity(createIntent(this, SearchFormFragment.class,
			SearchFormFragment.createSearchArgs(position)));
	}

	@Override
	public final void openSearch(RubricParams rubricParams,
	                              Params searchParams, DescParams extended, int position) {
		Bundle args = CommonSearchResultFragment.createArguments(position,
			rubricParams, searchParams, extended);

		// If this activity already shows search results, they are updated in place with the new
		// arguments instead of stacking another screen.
		CommonSearchResultFragment searchFragment = findFragment(CommonSearchResultFragment.class);

		if (searchFragment != null) {
			searchFragment.restoreState(args);
		} else {
			startActivity(createIntent(this, CommonSearchResultFragment.class, args));
		}
	}

	@Override
	public final void openRubricItem(RubricParams rubricParams, long categoryId, int localId) {
		// Builds a one-entry filter with the category id under the "query" key and no extended
		// params.
		Params searchParams = new Params();
		searchParams.addLongParam("query", categoryId);
		openSearch(rubricParams, searchParams, null, localId);
	}

	@Override
	public final void openUserList(RubricParams rubricParams, long userId) {
		// Filters results by the "UserID" key, always at position 1; the analytics event is logged
		// after the screen is started.
		Params params = new Params();
		params.addLongParam("UserID", userId);
		startActivity(createIntent(this, CommonSearchResultFragment.class,
			CommonSearchResultFragment.createArguments(1, rubricParams, params, null)));

		Analytics.getInstance().logEvent(new AnalyticsEvent("UserListPressed"));
	}

	@Override
	public final TabLayout getTabLayout() {
		return (TabLayout) findViewById(R.id.tabs);
	}

	@Override
	public final FloatingActionButton getFab() {
		return (FloatingActionButton) findViewById(R.id.action_button);
	}

	@Override
	public final FloatingActionPanel getPanel() {
		return (FloatingActionPanel) findViewById(R.id.action_panel);
	}

	@Override
	public final FabAutoShowListener getTracker() {
		if (analytics == null) {
			analytics = new FabAutoShowListener();
		}
		return analytics;
	}

	@Override
	public final void openItemWithParams(int requestId, RubricParams rubricParams,
	                                      Params filterParams, DescParams descParams) {
		// Shows the search form as a dialog sized from dialog_search_width and
		// dialog_search_height, unlike scrollTo, which starts a full screen.
		showDialog(SearchFormFragment.class,
			SearchFormFragment.createRubricArgs(requestId,
				rubricParams, filterParams, descParams),
			getDimenPixels(R.dimen.dialog_search_width),
			getDimenPixels(R.dimen.dialog_search_height));
	}

	@Override
	public final void openItem (int requestId, long categoryId) {
		showDialog(SearchFormFragment.class,
			SearchFormFragment.createQueryArgs(requestId, categoryId),
			getDimenPixels(R.dimen.dialog_search_width),
			getDimenPixels(R.dimen.dialog_search_height));
	}

	@Override
	public final void openAdvertisementDetail(RubricParams rubricParams,
	                                           Advertisement adv) {
		startActivity(createIntent(this, EditAdvFragment.class,
			EditAdvFragment.createArguments(rubricParams, adv)));
	}

	@Override
	public final void openAdvertisementDetails(RubricParams rubricParams, Advertisement adv) {
		// Delegates to openAdvertisementDetail, so both callback names open the edit screen.
		openAdvertisementDetail(rubricParams, adv);
	}

	@Override
	public final void openRubricList(RubricParams rubricParams) {
		// Wraps MyAdsFragment inside CommonSearchResultFragment, which receives the inner class
		// together with its own arguments.
		startActivity(createIntent(this, CommonSearchResultFragment.class,
			CommonSearchResultFragment.wrapArguments(MyAdsFragment.class, MyAdsFragment.newArgs(rubricParams))));
	}

	/**
	 * The add form's sections (6) and the user's adverts (7) are shown in the main screen.
	 */
	@Override
	public final void showLoading() {
		openMainActivity(6);
	}

	@Override
	public final void hideLoading() {
		openMainActivity(7);
	}

	@Override
	public final void finishScreen() {
		// Finishes with any shared-element return transition.
		supportFinishAfterTransition();
	}

	@Override
	public final void closeScreen(RubricParams rubricParams) {
		supportFinishAfterTransition();
	}

	@Override
	public final void onSearchCleared() {
	}

	@Override
	protected final boolean showsBackButton() {
		// The back button shows only when the content fragment implements EmptyMarker.
		return getContentFragment() instanceof EmptyMarker;
	}

	@Override
	protected final void onExtraResult(Intent intent) {
		// A null intent or a null action becomes the empty string, which matches no case, so the
		// switch never sees null; a null string in a switch throws NullPointerException.
		String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
		switch (action) {
			case "open_feedback":
				openMainActivity(13);
				break;
			// The search extras are read under the keys rubric, filter, desc and type; a missing
			// type falls back to 1.
			case "perform_search":
				openSearch((RubricParams) intent.getParcelableExtra("rubric"),
					(Params) intent.getParcelableExtra("filter"),
					(DescParams) intent.getParcelableExtra("desc"),
					intent.getIntExtra("type", 1));
				break;
		}
	}

	/**
	 * An advert was saved: the user's adverts are shown in the main screen.
	 */
	@Override
	public final void toMyAdsCategory() {
		openMainActivity(7);
	}

	private void openMainActivity(int requestId) {
		Intent intent = MainActivity.createIntent(this, requestId);
		// CLEAR_TOP brings an existing MainActivity in the task forward and removes the screens
		// above it, so secondary screens do not pile up behind it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public final <P extends Presenter> P findPresenter(String presenterId,
                                                    PresenterFactory<P> factory) {
		// Casts to RetainedStateFragment, the type that createWorkerFragment returns; a null
		// worker fragment yields null instead of a presenter.
		RetainedStateFragment fragment = (RetainedStateFragment) getWorkerFragment();
		return fragment != null ? fragment.getOrCreatePresenter(presenterId, factory) : null;
	}
}
