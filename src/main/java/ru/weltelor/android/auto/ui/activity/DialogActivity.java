/*
 * Hosts any BaseFragment subclass inside a dialog-styled activity and reports back to whoever
 * started it through an activity result. createIntent packs the fragment class, its arguments and
 * the dialog size into the extras, and createContentFragment reads them back to build the content.
 * A RetainedStateFragment worker keeps presenters across recreation. openSearch and dismiss finish
 * with RESULT_OK and an action string ("perform_search" or "open_feedback") that the caller can
 * switch on, while refresh just finishes. Results from pickers started by the hosted form are
 * routed into a SearchFormFragment by request code.
 */
package ru.weltelor.android.auto.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.AddressCallback;
import ru.weltelor.android.auto.ui.callbacks.ContentView;
import ru.weltelor.android.auto.ui.callbacks.Dismissible;
import ru.weltelor.android.auto.ui.callbacks.ErrorCallback;
import ru.weltelor.android.auto.ui.callbacks.ErrorCallbacks;
import ru.weltelor.android.auto.ui.callbacks.ListController;
import ru.weltelor.android.auto.ui.callbacks.QueryCallbacks;
import ru.weltelor.android.auto.ui.callbacks.RubricListener;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.fragments.BaseFragment;
import ru.weltelor.android.auto.ui.fragments.CarSelectionFragment;
import ru.weltelor.android.auto.ui.fragments.RetainedStateFragment;
import ru.weltelor.android.auto.ui.fragments.SearchFormFragment;
import ru.weltelor.android.utils.library.view.EmptyView;

public class DialogActivity extends BaseDialogActivity implements ErrorCallback, ContentView, ErrorCallbacks, Dismissible, RubricListener, ListController, CarSelectionFragment.AddressListener {

	/**
	 * The two "DialogActivity.*" keys are read back under the same names in createContentFragment,
	 * so both places must change together. The Class object goes in as a Serializable extra.
	 */
	public static Intent createIntent(Context context, Class<? extends BaseFragment> fragmentClass, Bundle fragmentArgs, boolean hasAbs, int width, int height) {
		Intent intent = new Intent(context, DialogActivity.class);
		Bundle bundle = createArgs(width, height, hasAbs);
		bundle.putSerializable("DialogActivity.fragment_class", fragmentClass);
		bundle.putParcelable("DialogActivity.fragment_args", fragmentArgs);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected final Fragment createContentFragment() {
		// The unchecked cast relies on the class extra having been written by createIntent.
		// getBundleExtra yields null when createIntent was given null args.
		return instantiateFragment((Class<? extends BaseFragment>) getIntent().getSerializableExtra("DialogActivity.fragment_class"), getIntent().getBundleExtra("DialogActivity.fragment_args"));
	}

	@Override
	protected final Fragment createWorkerFragment() {
		return RetainedStateFragment.newInstance();
	}

	@Override
	public final <P extends Presenter> P findPresenter(String key, PresenterFactory<P> factory) {
		// Presenters are kept in the retained worker fragment so they outlive configuration
		// changes. When no worker is attached yet, this returns null and callers must cope with
		// that.
		RetainedStateFragment workerFragment = (RetainedStateFragment) getWorkerFragment();
		if (workerFragment != null) {
			return workerFragment.getOrCreatePresenter(key, factory);
		}
		return null;
	}

	@Override
	public final void showThrowable(Throwable e, String reportTag) {

	}

	@Override
	public final void showError(long nodeId, String message) {

	}

	@Override
	public final void showEmptyError(long nodeId, EmptyView emptyView, String message) {

	}

	@Override
	public final void refresh() {
		// A refresh request from the hosted fragment closes the dialog without calling setResult,
		// so the caller sees the default canceled result.
		supportFinishAfterTransition();
	}

	@Override
	public final void showProgress() {

	}

	@Override
	public final void openSearch(RubricParams rubricParams, Params filterParams, DescParams descParams, int searchType) {
		// The action and the extra keys "rubric", "filter", "desc" and "type" form the contract
		// with the caller's onActivityResult. searchType travels as an int.
		Intent intent = new Intent("perform_search");
		intent.putExtra("rubric", rubricParams);
		intent.putExtra("filter", filterParams);
		intent.putExtra("desc", descParams);
		intent.putExtra("type", searchType);
		// The result must be set before finishing, or it does not reach the caller.
		setResult(RESULT_OK, intent);
		supportFinishAfterTransition();
	}

	@Override
	public final void openRubricItem(RubricParams rubric, long nodeId, int searchType) {

	}

	@Override
	public final void scrollTo(int position) {

	}

	@Override
	public final TabLayout getTabLayout() {
		return (TabLayout) findViewById(R.id.tabs);
	}

	@Override
	public final void setPosition(int position) {

	}

	@Override
	public final void setRefreshing(boolean active) {

	}

	@Override
	public final void reload() {

	}

	@Override
	public final void setListener(ListController.RefreshListener listener) {

	}

	@Override
	public final void dismiss() {
		// Dismissal is reported as RESULT_OK with action "open_feedback", the same string
		// MainActivity.onExtraResult switches on.
		setResult(RESULT_OK, new Intent("open_feedback"));
		supportFinishAfterTransition();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		QueryCallbacks fragment;
		// Only request codes 4, 7 and 3 with RESULT_OK are acted on. Each one feeds the brand,
		// model or address result into the SearchFormFragment, and does nothing when that fragment
		// is not found.
		switch (requestCode) {
			default:
				break;

			case 4:
				if (resultCode == RESULT_OK) {
					fragment = findFragment(SearchFormFragment.class);
					if (fragment != null) {
						fragment.showQuery(BrandActivity.getResultBrand(data));
					}
				}
				break;

			case 7:
				if (resultCode == RESULT_OK) {
					fragment = findFragment(SearchFormFragment.class);
					if (fragment != null) {
						// getSelectedModels returns an ordered id-to-title map, or null when the
						// result has no "ModelIds" extra.
						fragment.showFilters(ModelActivity.getSelectedModels(data));
					}
				}
				break;

			case 3:
				if (resultCode == RESULT_OK) {
					Address address = AddressActivity.getAddress(data);
					AddressCallback fragment2 = findFragment(SearchFormFragment.class);
					if (fragment2 != null) {
						fragment2.onAddressSelected(address);
					}
				}
				break;
		}
	}

}
