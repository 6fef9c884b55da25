/*
 * Two-tab pager, one tab for applications and one for web services, whose tabs live in a TabLayout
 * supplied by the host activity. A RefreshPresenter drives it. On resume, if the pager has no
 * adapter yet, the presenter's view is told showSuccess, and loading through App's services
 * provider starts if the data isn't available. onChange then installs the adapter, restores the
 * page, links the tabs and shows the pager. The current page survives recreation under the "page"
 * key, and lifecycle stages are recorded as bits in the inherited flags. The fragment also acts as
 * ServicesProvider for the tab fragments and tracks tab views and item clicks in Analytics.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.ErrorCallback;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.RefreshPresenter;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;
import ru.weltelor.android.utils.library.mcc.api.info.AppServiceInfo;
import ru.weltelor.android.utils.library.mcc.api.info.ServicesInfo;
import ru.weltelor.android.utils.library.mcc.api.info.ServiceInfo;
import ru.weltelor.android.utils.library.mcc.services.ServicesFragment;
import ru.weltelor.android.utils.library.view.EmptyView;

public class MoreFragment extends BaseFragment
        implements RefreshPresenter.RefreshView, ServicesFragment.ServicesProvider {

    private ViewPager viewPager;
    private TabsAdapter pagerAdapter;
    private TabLayout tabLayout;
    private EmptyView emptyView;
    private ErrorCallback actionBarHost;
    private RefreshPresenter presenter;
    /**
     * 0 means the applications tab and any other value the web services tab. It is read in
     * onCreate, updated on page selection, and saved in onSaveInstanceState.
     */
    private int currentPage = 0;

    @Override
    protected final void setPresenter(@NonNull final Presenter presenter) {
        // The cast throws if the presenter is not a RefreshPresenter.
        this.presenter = (RefreshPresenter) presenter;
    }

    /**
     * Returns only an arguments bundle holding the starting page, which onCreate reads back.
     */
    public static Bundle newInstance(final int page) {
        final Bundle args = new Bundle();
        args.putInt("page", page);
        return args;
    }

    @Override
    protected final String getScreenName() {
        return "CommonMoreFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final FragmentActivity activity = getActivity();
        try {
            // The host must also implement ErrorCallback, which supplies the TabLayout in
            // onCreateView.
            actionBarHost = (ErrorCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActionBarHost");
        }
        // Bit 1 marks the attached state and is cleared in onDetach.
        setFlag(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The guard is needed because toggleFlag would set the bit if it were clear.
        if (hasFlag(1)) {
            actionBarHost = null;
            toggleFlag(1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so after recreation the page saved in
        // onSaveInstanceState wins. A missing key gives 0.
        Bundle arguments = (savedInstanceState != null) ? savedInstanceState : getArguments();
        if (arguments != null) {
            currentPage = arguments.getInt("page", 0);
        }
        // Uses the child fragment manager, so the tab fragments belong to this fragment.
        pagerAdapter = new TabsAdapter(getChildFragmentManager());
        setFlag(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hasFlag(2)) {
            toggleFlag(2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.common_more, container, false);
        viewPager = (ViewPager) layout.findViewById(R.id.pager);
        // The TabLayout belongs to the host and outlives this view.
        tabLayout = actionBarHost.getTabLayout();
        emptyView = (EmptyView) layout.findViewById(R.id.empty);
        emptyView.setMessage("");
        setFlag(4);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // onChange adds a new listener each time it runs; clearing them here stops old listeners
        // from firing.
        viewPager.clearOnPageChangeListeners();

        if (isRemoving()) {
            // The shared tabs are hidden only when the fragment is being removed, not when just
            // its view is destroyed.
            tabLayout.setVisibility(View.GONE);
        }

        // Bit 4 was set in onCreateView and is flipped here without a hasFlag check.
        toggleFlag(4);

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the title for the starting tab even before the pager has an adapter.
        setTitleText(getTabTitle(currentPage));
        setFlag(8);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing adapter means onChange has not run for this view yet, so the empty state is
        // shown and loading starts when RefreshPresenter reports no data.
        if (viewPager.getAdapter() == null) {
            RefreshPresenter presenter = this.presenter;
            if (presenter.view != null) {
                presenter.view.showSuccess();
            }

            if (!RefreshPresenter.isAvailable()) {
                App.getServicesProvider().startLoading();
            }
        }
        setFlag(32);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bit 32, set in onResume, is flipped back here.
        toggleFlag(32);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager's item, which onCreate and restoreState read back under "page".
        outState.putInt("page", viewPager.getCurrentItem());
    }

    @Override
    public final void restoreState(final Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (savedInstanceState != null) {
            final int position = savedInstanceState.getInt("page", 0);
            final PagerAdapter adapter = viewPager.getAdapter();
            // Before the adapter exists, the position is only remembered for onChange. Afterwards,
            // selecting the tab moves the pager through setupWithViewPager, which fires
            // onPageSelected.
            if (adapter == null) {
                currentPage = position;
            } else {
                final TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }
        }
    }

    @Override
    protected final void trackScreen() {
        // Replaces the base tracking with per-tab tracking, so getScreenName and orientation are
        // not reported here.
        MoreFragment.trackTab(currentPage);
    }

    @NonNull
    @Override
    protected final PresenterFactory<RefreshPresenter> createPresenterFactory() {
        return RefreshPresenter.getFactory();
    }

    @Override
    public final void onChange() {
        viewPager.setAdapter(pagerAdapter);
        // The adapter has 2 pages, so a saved page of 2 or more leaves the pager on its default
        // item.
        if (currentPage < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(currentPage);
        }
        // Builds the tabs from the adapter's getPageTitle values.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public final void onPageSelected(final int position) {
                currentPage = position;
                setTitleText(getTabTitle(position));
                trackTab(position);
                // Page 0 maps to 10 and any other page to 11 when passed to
                // authController.setPosition.
                authController.setPosition(position == 0 ? 10 : 11);
            }
        });
        viewPager.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showSuccess() {
        // Hides the pager and shows the empty view; onChange later reverses this.
        viewPager.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showFailure() {
    }

    private String getTabTitle(int position) {
        // Position 0 gets the applications title and any other position the services title.
        return getString(position == 0 ? R.string.menu_applications : R.string.menu_services);
    }

    private static void trackTab(int position) {
        Analytics analytics = Analytics.getInstance();
        AnalyticsParamsBuilder builder = new AnalyticsParamsBuilder();
        builder.category = "Services";
        // Every tab view is reported under the category Services, with a screen name chosen by
        // position.
        builder.screenName = position == 0 ? "Applications" : "Web Services";
        analytics.trackScreen(builder);
    }

    @Override
    public final void onId(long uid) {
    }

    protected final class TabsAdapter extends FragmentStatePagerAdapter {

        public TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {
            return 2;
        }

        @Override
        public final Fragment getItem(final int pos) {
            ServicesFragment f;
            switch (pos) {
                case 0:
                    // Page 0 passes "auto" to newInstance, while page 1 and any other index use
                    // the no-argument form.
                    f = ServicesFragment.newInstance("auto");
                    break;
                case 1:
                default:
                    f = ServicesFragment.newInstance();
                    break;
            }
            // Each page gets its own ItemClickListener, which only logs selections to Analytics.
            f.setListener(new ItemClickListener());
            return f;
        }

        @Override
        public final CharSequence getPageTitle(final int pos) {
            switch (pos) {
                case 0:
                    return getString(R.string.page_mobile);
                case 1:
                default:
                    return getString(R.string.page_web);
            }
        }
    }

    @NonNull
    @Override
    public final List<AppServiceInfo> getAppServices() {
        // Casts the provider's current value to ServicesInfo; its services feed the applications
        // list and its categories the web list.
        return ((ServicesInfo) App.getServicesProvider().get()).getServices();
    }

    @NonNull
    @Override
    public final List<ServiceInfo> getWebServices() {
        return ((ServicesInfo) App.getServicesProvider().get()).getCategories();
    }

    public static final class ItemClickListener implements ServicesFragment.ServiceListener {

        @Override
        public final void onWebSelected(@NonNull ServiceInfo service) {
            Analytics.getInstance().trackEvent(new AnalyticsEvent("Go to Service")
                    .addParam("Service", service.getName()));
        }

        @Override
        public final void onAppSelected(@NonNull AppServiceInfo app) {
            Analytics.getInstance().trackEvent(new AnalyticsEvent("Go to Application")
                    .addParam("Application ", app.getName()));
        }
    }
}
