/*
 * Runs a five-step form for a new listing in a pager whose swiping is switched off, so steps
 * change only through the controller-driven calls to setCurrentItem. The FormController built from
 * form 1 in the app's form cache is the shared state: every page reaches it through getController,
 * and the address, brand, model, color and media callbacks are forwarded to it. The "form" and
 * "photo" presenters taken from the scoped presenter are wired into the controller and get their
 * views only while the fragment is resumed. reloadData rebuilds the controller, rewires both
 * presenters and sends the pager back to the first step. The current step and the controller state
 * are saved in onSaveInstanceState and restored in onActivityCreated.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.model.form.FormCache;
import ru.weltelor.android.auto.model.form.FormController;
import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.AddressCallback;
import ru.weltelor.android.auto.ui.callbacks.ColorCallbacks;
import ru.weltelor.android.auto.ui.callbacks.ContentView;
import ru.weltelor.android.auto.ui.callbacks.ProgressHost;
import ru.weltelor.android.auto.ui.callbacks.QueryCallbacks;
import ru.weltelor.android.auto.ui.presenter.ChatPresenter;
import ru.weltelor.android.auto.ui.presenter.FormPresenter;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.presenter.PresenterView;
import ru.weltelor.android.auto.ui.presenter.ScopedPresenter;
import ru.weltelor.android.auto.ui.RubricController;
import ru.weltelor.android.utils.library.forms.FormDataObject;
import ru.weltelor.android.utils.library.media.MediaCallbacks;
import ru.weltelor.android.utils.library.media.MediaChooser;
import ru.weltelor.android.utils.library.view.EmptyView;

public class AddAdvFragment extends BaseFragment implements AddressCallback, ContentView.ProgressListener,
		ContentView.Retryable, FormController.ResultListener, QueryCallbacks, ColorCallbacks, ProgressHost,
		AddFormFragment.IFormControllerProvider, AddFormFragment.IPagerController, MediaCallbacks
{
	protected ChatPresenter photoState;
	protected FormPresenter formState;
	
	protected FormController controller;
	
	/**
	 * When true, page 0 is created with its refresh argument set, and reloadData also reloads the
	 * page-0 fragment whenever it returns to step 0.
	 */
	protected boolean refreshFirstPage = true;
	
	protected PagerView pager;
	protected PagerAdapter2 pagerAdapter;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		setFlag(1);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		if (hasFlag(1))
		{
			toggleFlag(1);
		}
	}

	@Override
	protected final PresenterFactory<ScopedPresenter> createPresenterFactory()
	{
		return ScopedPresenter.getFactory();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (initController())
		{
			setFlag(2);
		}
	}

	@Override
	protected String getScreenName()
	{
		return "CommonAddAdvFragment";
	}

	/**
	 * Builds the controller for form 1 from the cached form data and the login state, then gives
	 * it the activity, this fragment and this listener. If createForm throws
	 * IllegalStateException, it returns false and the field keeps its earlier value, which is null
	 * on the first call from onCreate.
	 */
	protected boolean initController()
	{
		final FormCache cache = App.getFormCache();
		FormDataObject form = cache.getForm(1);
		boolean result;
		try
		{
			controller = cache.createForm(1, form, App.isLoggedIn());
			controller.setActivity(getActivity());
			controller.setFragment(this);
			controller.setListener(this);
			result = true;
		}
		catch (IllegalStateException ex)
		{
			ex.getMessage();
			result = false;
		}
		return result;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (hasFlag(2))
		{
			if (controller != null)
			{
				controller.dismissProgress();
			}
			setHomeAsUp(false);
			toggleFlag(2);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		final View result;
		// With no controller, an empty view with the error text takes the pager's place, so pager
		// and pagerAdapter stay null; most other methods check controller before touching them.
		if (controller == null)
		{
			final EmptyView errorView = (EmptyView) inflater.inflate(R.layout.empty, container, false);
			errorView.setText(getString(R.string.eav_error_text));
			result = errorView;
		}
		else
		{
			pager = new PagerView(getActivity());
			pager.setId(R.id.pager);
			// With swiping off, the user cannot drag between steps; pages move only through
			// goToStep, goNext, isCollapsible and the refresh item.
			pager.swipeEnabled = false;
			pagerAdapter = new PagerAdapter2(getChildFragmentManager());
			pager.addOnPageChangeListener(new PageChangeListener());
			pager.setAdapter(pagerAdapter);
			result = pager;
		}
		setFlag(4);
		return result;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (pager != null)
		{
			pager.clearOnPageChangeListeners();
		}
		toggleFlag(4);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (controller != null)
		{
			// Uses the page saved under "currentPage" and falls back to the firstStep argument.
			// The saved controller state is applied after the step is selected.
			goToStep(savedInstanceState != null ? savedInstanceState.getInt("currentPage", getFirstStep()) : getFirstStep());
			if (savedInstanceState != null)
			{
				controller.restoreState(savedInstanceState.getBundle("controllerState"));
			}
			updateTitle();
		}
		setFlag(8);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (controller != null)
		{
			// The presenters get their views here, and onPause nulls them again, so they hold no
			// view while the fragment is paused.
			formState.attachView(controller);
			photoState.attachView(controller.getMediaManager());
		}
		setFlag(32);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		formState.view = null;
		photoState.view = null;
		toggleFlag(32);
	}
	
	@Override
	protected final void setPresenter(final Presenter presenter)
	{
		// The cast depends on createPresenterFactory producing ScopedPresenter instances.
		final ScopedPresenter statePresenter = (ScopedPresenter)presenter;
		formState = statePresenter.getPresenter("form", FormPresenter.getFactory());
		photoState = statePresenter.getPresenter("photo", ChatPresenter.getFactory());
		if (controller != null)
		{
			// reloadData repeats this wiring after it rebuilds the controller.
			controller.presenter = formState;
			controller.setExpanderState(photoState);
		}
	}
	
	@Override
	protected final PresenterView createPresenterHolder()
	{
		return null;
	}
	
	protected void updateTitle()
	{
		// The step is shown one-based: controller key 0 is formatted into title_add as 1.
		setTitleText(getString(R.string.title_add, controller.getCurrentKey() + 1));
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (controller != null)
		{
			outState.putBundle("controllerState", controller.saveState());
			outState.putInt("currentPage", controller.getCurrentKey());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Item id 1 is the refresh action that onOptionsItemSelected handles.
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 1, 0, R.string.ab_refresh)
				.setIcon(R.drawable.ic_refresh_white_24dp), MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			case 1:
			{
				if (controller != null)
				{
					// After a reset, the pager jumps without animation to whichever key the
					// controller now reports.
					controller.reset();
					pager.setCurrentItem(controller.getCurrentKey(), false);
				}
				break;
			}
			default:
			{
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}

	@Override
	public final boolean isCollapsible()
	{
		// Besides answering, this steps back a page when it returns true. For example, with
		// firstStep 0 and the pager on page 2, it calls goToStep(1) and returns true; on page 0 it
		// returns false and nothing moves.
		boolean result = controller != null && pager.getCurrentItem() > getFirstStep();
		if (result)
		{
			final int previous = controller.getCurrentKey() - 1;
			if (previous >= 0)
			{
				goToStep(previous);
			}
		}
		return result;
	}

	protected final int getFirstStep()
	{
		return getArguments() != null ? getArguments().getInt("firstStep", 0) : 0;
	}

	@Override
	public final FormController getController()
	{
		return controller;
	}

	@Override
	public final void goNext()
	{
		// Stops at the last page: from key 4 of 5 the next key is 5, which is not below getCount,
		// so nothing happens.
		final int next = controller.getCurrentKey() + 1;
		if (next < pagerAdapter.getCount())
		{
			goToStep(next);
		}
	}

	/**
	 * The controller key is set before the pager page, so both hold the same index.
	 */
	private void goToStep(int keyIndex)
	{
		controller.selectKey(keyIndex);
		pager.setCurrentItem(keyIndex);
	}

	@Override
	public final void addMedia(Uri uri)
	{
		if (controller != null) controller.getMediaManager().addPhoto(uri);
	}

	@Override
	public final void onCameraResult(boolean value)
	{
		if (controller != null) controller.getMediaManager().addCameraPhoto(value);
	}

	@Override
	public final void onAddressSelected(Address address)
	{
		if (controller != null) controller.onAddressPicked(address);
	}

	@Override
	public final void showQuery(final Pair<String, String> pair)
	{
		if (controller != null) controller.onBrandPicked(pair);
	}

	@Override
	public final void hideQuery(final Pair<String, String> pair)
	{
		if (controller != null) controller.onModelPicked(pair);
	}

	@Override
	public final void showFilters(LinkedHashMap<String, String> colors)
	{
	}

	@Override
	public final void showColor(final Pair<String, ColorItem> pair)
	{
		if (controller != null) controller.onColorPicked(pair);
	}

	@Override
	public final MediaChooser getProgress()
	{
		// Returns null when no controller could be built.
		return controller != null ? controller.getMediaManager().uploader : null;
	}

	private void setHomeAsUp(final boolean enable)
	{
		// Calls authController.setRefreshing with the inverse of enable unless the arguments set
		// "showHomeAsUp" to true. Missing arguments count as false.
		if (getArguments() != null ? !getArguments().getBoolean("showHomeAsUp", false) : true)
		{
			authController.setRefreshing(!enable);
		}
	}

	/**
	 * The pages show the fields through the controller's own adapters, which it refreshes itself.
	 */
	@Override
	public final void onUpdate(boolean hasExpander)
	{
	}

	@Override
	public final void hideProgress()
	{
		reloadData();
	}

	@Override
	public final void onRetry()
	{
		reloadData();
	}

	@Override
	public void reloadData()
	{
		if (controller != null)
		{
			// Dismisses the old progress and builds a new controller. Then, for each presenter, it
			// drops the view, clears the shared FormPresenter or RubricController work and the
			// pending actions, and wires the presenter into the new controller.
			controller.dismissProgress();
			initController();
			if (formState != null)
			{
				formState.view = null;
				FormPresenter.resetAll();
				formState.pendingActions.clear();
				controller.presenter = formState;
			}
			if (photoState != null)
			{
				photoState.view = null;
				RubricController.cancelAll();
				photoState.pendingActions.clear();
				controller.setExpanderState(photoState);
			}
			// Flag 32 is set in onResume and toggled in onPause, so views are reattached only when
			// the fragment is resumed.
			if (hasFlag(32))
			{
				formState.attachView(controller);
				photoState.attachView(controller.getMediaManager());
			}
		}
		if (pagerAdapter != null)
		{
			pagerAdapter.notifyDataSetChanged();
			// Always goes back to the firstStep argument, not to the page that was showing before.
			final int currentKey = getFirstStep();
			goToStep(currentKey);
			updateTitle();
			setHomeAsUp(currentKey > 0);
			if (refreshFirstPage && currentKey == 0)
			{
				// The slot is null unless the page-0 fragment is currently instantiated.
				final BaseFragment fragment = pagerAdapter.fragments[currentKey];
				if (fragment != null)
				{
					fragment.reloadData();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// All activity results go to the controller, which gets the request code to tell them
		// apart.
		controller.onFormResult(requestCode, resultCode, data);
	}

	private final class PagerAdapter2 extends FragmentPagerAdapter
	{
		/**
		 * Holds the live page fragments by position. It is filled in instantiateItem and cleared
		 * in destroyItem, so a slot is null while its page is not instantiated.
		 */
		private BaseFragment[] fragments = new BaseFragment[5];

		public PagerAdapter2(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return 5;
		}

		@Override
		public Fragment getItem(final int position)
		{
			// The second argument is false only for the last page, position 4, and the refresh
			// flag is true only for page 0 while refreshFirstPage is set.
			boolean refresh = refreshFirstPage && position == 0;
			return Fragment.instantiate(getActivity(), AddFormFragment.class.getName(),
					AddFormFragment.createArguments(position, position != getCount() - 1, refresh));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			final Object fragment = super.instantiateItem(container, position);
			fragments[position] = (BaseFragment) fragment;
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The controller is also told to drop its adapter for this position when the page is
			// destroyed.
			controller.removeAdapter(position);
			fragments[position] = null;
		}
	}

	private final class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			updateTitle();
			// Home-as-up is enabled for any page after the first.
			setHomeAsUp(position > 0);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	}

	// ViewPager whose swiping can be switched off
	private final class PagerView extends ViewPager
	{
		/**
		 * While false, both touch handlers return false without calling super, so the pager
		 * neither intercepts nor consumes drags.
		 */
		boolean swipeEnabled = true;

		public PagerView(Context context)
		{
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e)
		{
			return swipeEnabled && super.onTouchEvent(e);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev)
		{
			return swipeEnabled && super.onInterceptTouchEvent(ev);
		}
	}
}
