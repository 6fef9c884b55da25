/*
 * Runs the main drawer screen. The selected navigation position chooses which BaseFragment fills
 * the content container, and other screens open in SecondaryActivity. The position lives in
 * navItem: preInit restores it from saved state or the launch intent, and setPosition keeps it in
 * step with the drawer. showFragment swaps the content, reuses a visible fragment of the same
 * class, and destroys the retained presenter of the fragment it replaces. A SubscriptionPresenter
 * from the worker fragment loads the profile and has this activity as its view between onStart and
 * onStop. After loading, the activity also handles version migration, the update announcement and
 * a press-back-twice exit.
 */
package ru.weltelor.android.auto.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.AdvertisementCallbacks;
import ru.weltelor.android.auto.ui.callbacks.Dismissible;
import ru.weltelor.android.auto.ui.callbacks.ErrorCallback;
import ru.weltelor.android.auto.ui.callbacks.ToMyAdsCategoryListener;
import ru.weltelor.android.auto.ui.callbacks.RubricCallbacks;
import ru.weltelor.android.auto.ui.callbacks.RubricListener;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.presenter.SubscriptionPresenter;
import ru.weltelor.android.auto.ui.navigation.NavItem;
import ru.weltelor.android.auto.ui.fragments.BaseFragment;
import ru.weltelor.android.auto.ui.fragments.CarSelectionFragment;
import ru.weltelor.android.auto.ui.fragments.CommonSearchResultFragment;
import ru.weltelor.android.auto.ui.fragments.FavoritesFragment;
import ru.weltelor.android.auto.ui.fragments.MyAdsFragment;
import ru.weltelor.android.auto.ui.fragments.RetainedStateFragment;
import ru.weltelor.android.auto.ui.fragments.SearchFormFragment;
import ru.weltelor.android.auto.ui.fragments.dialogs.AppUpdateDialog;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;

public class MainActivity extends BaseDrawerActivity implements ErrorCallback, ToMyAdsCategoryListener, RubricCallbacks, Dismissible, RubricListener, AdvertisementCallbacks, SubscriptionPresenter.SubscriptionView, CarSelectionFragment.AddressListener {

	/**
	 * Index into buildNavItems(). It is 1 when the launch intent carries no nav item.
	 */
	private int navItem = 1;
	/**
	 * Set before a drawer- or dismiss-driven switch so that the next reload() call is forwarded to
	 * super.reload(). reload clears it again.
	 */
	private boolean navRestorePending = false;
	/**
	 * Class and args of a switch whose commit threw in showFragment. onResumeFragments shows them
	 * and then nulls both fields.
	 */
	private Class<? extends BaseFragment> pendingFragmentClass;
	private Bundle pendingFragmentArgs;
	/**
	 * Time of the first press of the double-press exit; 0 means no press is pending. It is reset
	 * on pause and on every fragment switch.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Assigned in onStart. It is still null before the first onStart, which loadProfile checks
	 * for.
	 */
	private SubscriptionPresenter profileController;

	/**
	 * Because the skip_profile extra stays in getIntent(), loadProfile never loads the profile for
	 * an instance started through this intent.
	 */
	public static Intent createIntent(Context context, int contentFragment) {
		Intent result = new Intent(context, MainActivity.class);
		result.putExtra("MainActivity.nav_item", contentFragment);
		result.putExtra("MainActivity.skip_profile", true);
		return result;
	}

	@Override
	protected final int getLayoutRes() {
		return R.layout.activity_main;
	}

	@Override
	protected final Fragment createContentFragment() {
		// Looks up the position held in navItem, as set by preInit, so that index must exist in
		// the nav item list.
		NavItem navItem = buildNavItems().get(this.navItem);

		return  instantiateFragment(navItem.fragmentClass, navItem.args);
	}

	@Override
	protected final Fragment createWorkerFragment() {
		return RetainedStateFragment.newInstance();
	}

	@Override
	protected final void preInit(Bundle savedInstanceState) {
		super.preInit(savedInstanceState);
		// A saved position takes precedence over the intent extra, so recreation keeps the section
		// the user last chose instead of the launch section.
		if (savedInstanceState != null) {
			navItem = savedInstanceState.getInt("nav_item");
		} else {
			navItem = getIntent().getIntExtra("MainActivity.nav_item", 1);
		}
	}

	@Override
	protected final boolean defaultOpenedByLink() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Brings the drawer selection in line with the position chosen in preInit.
		setPosition(navItem);
		getWindow().setBackgroundDrawableResource(R.color.window_background);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Window.setStatusBarColor only exists from Lollipop on.
			getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The key is the same on every start, so after recreation the worker fragment hands back
		// the presenter created earlier instead of a new one.
		profileController = findPresenter(MainActivity.class.getSimpleName(), SubscriptionPresenter.factory);
		profileController.view = this;
		if (isLargeScreen()) {
			loadProfile();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing view pairs with the assignment in onStart, so the presenter holds no reference
		// to a stopped activity.
		profileController.view = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Large screens also check the announcement on each resume; onLoadingFinished checks it on
		// every screen size.
		if (isLargeScreen()) {
			showAnnouncementIfNeeded();
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Finishes a switch whose commit failed with IllegalStateException. Clearing both fields
		// afterwards makes the retry happen once.
		if (pendingFragmentClass != null) {
			showFragment(pendingFragmentClass, pendingFragmentArgs);
			pendingFragmentClass = null;
			pendingFragmentArgs = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen cancels a pending first back press.
		lastBackPressTime = 0;
	}

	@Override
	public final void onLoadingFinished() {

		// A stored version of 0 is only marked as updated. A value below the threshold 2004001 is
		// marked, migrated and shown in ChangesActivity; for example 2003005 runs
		// migrateFrom(2003005). Values of 2004001 or more do nothing.
		int previousVersion = App.getVersionPreferences().getAppVersion();

		if (previousVersion == 0) {
			App.getVersionPreferences().markUpdated();
		} else if (2004001 > previousVersion) {
			App.getVersionPreferences().markUpdated();
			App.migrateFrom(previousVersion);
			startActivity(ChangesActivity.createIntent(this, previousVersion));
		}
		super.onLoadingFinished();

		// Unlike in onStart and onResume, these run here regardless of screen size.
		loadProfile();
		showAnnouncementIfNeeded();
	}

	@Override
	protected final void onNavItemClick(NavItem item, int position) {
		// Items that open an activity leave the drawer position as it is. The others set
		// navRestorePending first, so a following reload() call is passed on to super.
		if (item.opensActivity()) {
			openActivity(item.fragmentClass, item.args, item.launchMode, item.requestCode);
		} else {
			navRestorePending = true;
			setPosition(position);
			setTitle(item.title);
			showFragment(item.fragmentClass, item.args);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in preInit on recreation.
		outState.putInt("nav_item", navItem);
	}

	@Override
	public final TabLayout getTabLayout() {
		return (TabLayout) findViewById(R.id.tabs);
	}

	@Override
	public final void setPosition(int position) {
		// navItem, which onSaveInstanceState and the nav item lookups read, is kept in step with
		// the drawer position.
		navItem = position;
		super.setPosition(position);
	}

	@Override
	public final void setRefreshing(boolean active) {
		// The refreshing flag switches the drawer toggle's indicator rather than a progress view.
		drawerToggle.setDrawerIndicatorEnabled(active);
	}

	@Override
	public final void reload() {
		// At most one reload is forwarded per pending nav change; every other call only clears the
		// flag.
		if (navRestorePending) {
			super.reload();
		}
		navRestorePending = false;
	}

	@Override
	public final void scrollTo(int position) {
		// Instead of scrolling in place, the position becomes search-form arguments for a new
		// SecondaryActivity.
		startActivity(SecondaryActivity.createIntent(this, SearchFormFragment.class, SearchFormFragment.createSearchArgs(position)));
	}

	@Override
	public final void openSearch(RubricParams rubricParams, Params filterParams, DescParams descParams, int searchType) {
		startActivity(SecondaryActivity.createIntent(this, CommonSearchResultFragment.class, CommonSearchResultFragment.createArguments(searchType, rubricParams, filterParams, descParams)));
	}

	@Override
	public final void openRubricItem(RubricParams rubric, long queryId, int searchType) {
		// A rubric item opens as a search whose filter holds only the query id under "query", with
		// null description params.
		Params filter = new Params();
		filter.addLongParam("query", queryId);
		openSearch(rubric, filter, null, searchType);
	}

	@Override
	public final void openRubricList(RubricParams rubric) {
		startActivity(SecondaryActivity.createIntent(this, CommonSearchResultFragment.class, CommonSearchResultFragment.wrapArguments(MyAdsFragment.class, MyAdsFragment.newArgs(rubric))));
	}

	@Override
	public final void showLoading() {
		// setPosition runs before the lookup, so buildNavItems().get(navItem) returns the item for
		// position 6, or 7 in hideLoading.
		setPosition(6);
		NavItem navItem = buildNavItems().get(this.navItem);
		showFragment(navItem.fragmentClass, navItem.args);
	}

	@Override
	public final void hideLoading() {
		setPosition(7);
		NavItem navItem = buildNavItems().get(this.navItem);
		showFragment(navItem.fragmentClass, navItem.args);
	}

	/**
	 * An advert was added: the user's adverts are shown.
	 */
	@Override
	public final void toMyAdsCategory() {
		hideLoading();
	}

	@Override
	public final void openAdvertisementDetails(RubricParams rubricParams, Advertisement item) {
	}

	@Override
	public final void dismiss() {
		navRestorePending = true;
		// Switches to position 13 the same way a drawer click does, with navRestorePending set
		// first. onExtraResult calls this for the "open_feedback" result.
		setPosition(13);
		NavItem navItem = buildNavItems().get(this.navItem);
		showFragment(navItem.fragmentClass, navItem.args);
	}

	@Override
	public final void openRubric(RubricParams rubric) {
		startActivity(SecondaryActivity.createIntent(this, CommonSearchResultFragment.class, CommonSearchResultFragment.wrapArguments(FavoritesFragment.class, FavoritesFragment.createArgs(rubric))));
	}

	@Override
	protected final void onExtraResult(Intent data) {
		// A null intent or action maps to an empty string, because switching on a null String
		// throws NullPointerException. Only "open_feedback" has an effect.
		switch (data != null && data.getAction() != null ? data.getAction() : "") {
			default:
				break;

			case "open_feedback":
				dismiss();
				break;
		}
	}

	@Override
	public final void onId(long id) {

	}

	@Override
	public final void showContent() {
		App.getChangesInfo();
		refreshData();
	}

	@Override
	public final void showError(Throwable e) {
		com.a.a.a_2.a(e);
		// Only status codes 401 and 403 clear the stored auth; any other error leaves it
		// unchanged.
		if (e instanceof ServiceUnavailableException) {
			switch (((ServiceUnavailableException) e).statusCode) {
				case 403:
				case 401:
					App.getAuthManager().store.clearAuth();
					break;
			}
		}
	}

	@Override
	public final void showSuccess() {

	}

	@Override
	public final void showFailure() {

	}

	@Override
	public final <P extends Presenter> P findPresenter(String key, PresenterFactory<P> factory) {
		// Presenters are looked up in the retained worker fragment by key. The result is null when
		// the worker is not attached.
		RetainedStateFragment workerFragment = (RetainedStateFragment) getWorkerFragment();
		if (workerFragment != null) {
			return workerFragment.getOrCreatePresenter(key, factory);
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		// The double-press exit only applies on large screens with the drawer closed; in every
		// other case the base class handles back.
		if (isLargeScreen() && !drawerLayout.isDrawerOpen(drawerFrame)) {
			BaseFragment topFragment = findFragment(BaseFragment.class);
			// When the top fragment reports isCollapsible(), the press is consumed and nothing
			// else happens.
			if (topFragment != null && topFragment.isCollapsible()) {
				return;
			}
			final long currentTimeMillis = System.currentTimeMillis();
			// The app exits when fast exit is enabled or the previous press was under 5000 ms ago.
			// For example, a second press 3 s after the first exits, while one 6 s later shows the
			// toast again and restarts the window. With lastBackPressTime at 0, the first press
			// always shows the toast.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_key_fast_exit), false) || currentTimeMillis - lastBackPressTime < 5 * 1000) {
				super.onBackPressed();
			} else {
				lastBackPressTime = currentTimeMillis;
				Toast.makeText(this, getString(R.string.close_attempt), Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void showFragment(Class<? extends BaseFragment> newClass, Bundle args) {
		lastBackPressTime = 0;
		FragmentManager manager = getSupportFragmentManager();
		BaseFragment lastFragment = findFragment(BaseFragment.class);
		boolean replace = true;
		// A visible fragment of the same class is kept and handed the new args through
		// restoreState instead of being replaced.
		if (lastFragment != null && lastFragment.isVisible() && lastFragment.getClass().equals(newClass)) {
			replace = false;
			lastFragment.restoreState(args);
		}

		if (replace) {
			Fragment newFragment = instantiateFragment(newClass, args);
			try {
				manager.beginTransaction().replace(R.id.fragment_container, newFragment).commit();
				if (lastFragment != null) {
					RetainedStateFragment workerFragment = (RetainedStateFragment) getWorkerFragment();
					if (workerFragment != null) {
						// Presenters are keyed by the fragment's simple class name, so the
						// outgoing fragment's presenter is removed from the worker and destroyed
						// after the replace is committed.
						Presenter showingPresenter = workerFragment.loaderManager.presenters.remove(lastFragment.getClass().getSimpleName());
						if (showingPresenter != null) {
							showingPresenter.destroy();
						}
					}
				}
			} catch (IllegalStateException e) {
				// the transaction can't be committed now, so it is retried in onResumeFragments
				pendingFragmentClass = newClass;
				pendingFragmentArgs = args;
			}
		}
	}

	/**
	 * Opens the fragment of a nav item in its own SecondaryActivity, with the item's intent flags.
	 */
	private void openActivity(Class<? extends BaseFragment> fragmentClass, Bundle args, int launchMode, int requestCode) {
		Intent intent = SecondaryActivity.createIntent(this, fragmentClass, args);
		intent.addFlags(launchMode);
		// startActivityForResult sends the item's requestCode, so the result comes back to
		// onActivityResult under that code.
		startActivityForResult(intent, requestCode);
	}

	private void loadProfile() {
		// A profile load needs App.isLoggedIn() to be true, a presenter, and no skip_profile
		// extra.
		if (App.isLoggedIn() && profileController != null && !getIntent().getBooleanExtra("MainActivity.skip_profile", false)) {
			profileController.load();
		}
	}

	private void showAnnouncementIfNeeded() {
		// The dialog shows when the latest known version is above the one last announced. The tag
		// check prevents a second copy, and the version is recorded at once so the dialog does not
		// reappear.
		if (App.getExtraInfo().getLastVersion() > App.getMccPreferences().getNewVersionDialogShown()) {
			FragmentManager manager = getSupportFragmentManager();
			if (manager.findFragmentByTag("announcement") == null) {
				AppUpdateDialog dialog = new AppUpdateDialog();
				dialog.show(manager, "announcement");
				App.getMccPreferences().setNewVersionDialogShown(App.getExtraInfo().getLastVersion());
			}
		}
	}

}
