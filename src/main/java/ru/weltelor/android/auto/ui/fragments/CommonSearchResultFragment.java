/*
 * Hosts a list fragment picked by type (search results, own ads or favorites), plus an
 * AdvertisementFragment details pane when the layout has one and isSpecialDevice is set.
 * createArguments packs the list class name and its own arguments into one bundle; onCreateView
 * creates that class by reflection and adds it as a child once. The selection (advShort,
 * rubricParams) is set as ads are opened, and advertisement and brand are filled through the
 * CatalogPresenter.CatalogView callbacks. The selection is saved so the pane can be reopened after
 * recreation. Without the pane, opens go to the host activity's Callbacks.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.Brand;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.AdvertisementClicks;
import ru.weltelor.android.auto.ui.callbacks.EmptyMarker;
import ru.weltelor.android.auto.ui.callbacks.ContentView;
import ru.weltelor.android.auto.ui.presenter.CatalogPresenter;
import ru.weltelor.android.auto.ui.presenter.DetailsPresenter;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;

public class CommonSearchResultFragment extends BaseFragment implements ContentView.ProgressListener, ContentView.Retryable,
        AdvertisementClicks, EmptyMarker, CatalogPresenter.CatalogView {

    /**
     * Holds the selected ad's rubric; reloadData overwrites its token with the current auth token.
     */
    private RubricParams rubricParams;
    /**
     * The full ad, kept only when its advId matches advShort; setSelection clears it.
     */
    private Advertisement advertisement;
    /**
     * Used only for the "gears" rubric, where it is looked up from the delivered brand map.
     */
    private Brand brand;
    private AdvShort advShort;
    /**
     * Restored from saved state and used once in onCreateView to reopen the selected ad, then
     * reset.
     */
    private boolean showDetails = false;
    private View detailsView;

    private Callbacks callbacks;

    public interface Callbacks extends AdvertisementClicks {
    }

    /**
     * Ignores the given presenter; on large screens it asks the presenter host for a
     * DetailsPresenter tagged with AdvertisementFragment's simple name and does not keep the
     * result.
     */
    @Override
    protected final void setPresenter(Presenter basePresenter) {
        if (largeScreen) {
            getPresenterHost().findPresenter(AdvertisementFragment.class.getSimpleName(), DetailsPresenter.getFactory());
        }
    }

    /**
     * Type 1 maps to SearchResultFragment, 2 to MyAdsFragment and 3 to FavoritesFragment. Any
     * other type yields a wrapper with no "fragment" or "args" entry, which instantiateFragment
     * then rejects.
     */
    public static Bundle createArguments(int type, RubricParams rubricParams, Params filters, DescParams descParams) {
        Bundle args = null;
        Class<? extends BaseFragment> clazz = null;
        switch (type) {
            case 1: {
                clazz = SearchResultFragment.class;
                args = SearchResultFragment.createArguments(rubricParams, filters, descParams);
                break;
            }
            case 3: {
                clazz = FavoritesFragment.class;
                args = FavoritesFragment.createQueryArgs(rubricParams, filters, descParams);
                break;
            }
            case 2: {
                clazz = MyAdsFragment.class;
                args = MyAdsFragment.newArgsWithFilters(rubricParams, filters, descParams);
                break;
            }
        }
        return wrapArguments(clazz, args);
    }

    // Packs the list fragment class and its own arguments into one bundle
    public static Bundle wrapArguments(Class<? extends BaseFragment> clazz, Bundle args) {
        Bundle wrapper = new Bundle();
        // A null class or null arguments leave their key out, so an unknown type yields an empty
        // wrapper.
        if (clazz != null) {
            wrapper.putString("fragment", clazz.getName());
        }
        if (args != null) {
            wrapper.putParcelable("args", args);
        }
        return wrapper;
    }

    /**
     * Uses Class.forName and asSubclass, then newInstance, which needs a public no-argument
     * constructor. Any failure becomes a ClassCastException, including a missing "fragment" entry,
     * since Class.forName rejects null.
     */
    private static BaseFragment instantiateFragment(Bundle args) {
        final String className = args.getString("fragment");
        try {
            final Class<?> clazz = Class.forName(className);
            final Class<? extends BaseFragment> castedClass = clazz.asSubclass(BaseFragment.class);
            return castedClass.newInstance();
        } catch (Exception e) {
            throw new ClassCastException(CommonSearchResultFragment.class.getName() + "must have a subclass of CommonFragment as argument");
        }
    }

    private static Bundle getInnerArguments(Bundle bundle) {
        // Returns null when the wrapper has no "args" entry.
        return bundle.getParcelable("args");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        try {
            // Fails with a ClassCastException naming the activity if it does not implement
            // Callbacks.
            callbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CommonSearchResultFragment.Callbacks");
        }
        setFlag(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Selection state is restored only from saved state, never from the arguments.
        if (savedInstanceState != null) {
            rubricParams = savedInstanceState.getParcelable("rubricParams");
            advShort = savedInstanceState.getParcelable("advShort");
            advertisement = savedInstanceState.getParcelable("advFull");
            brand = savedInstanceState.getParcelable("gearsBrand");
            showDetails = savedInstanceState.getBoolean("showDetails");
        }
        setFlag(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tablet layout is used on large screens.
        View skeleton = inflater.inflate(largeScreen ? R.layout.common_ext_search_result_tablet : R.layout.common_ext_search_result, null);
        // The list is added only if this layout has a list container and no child is already
        // there; after recreation the child manager brings back the old list, and adding again
        // would duplicate it.
        boolean setup = getChildFragmentManager().findFragmentById(R.id.list_frag) == null &&
                skeleton.findViewById(R.id.list_frag) != null;
        if (setup) {
            BaseFragment listFragment = instantiateFragment(getArguments());
            listFragment.setArguments(getInnerArguments(getArguments()));
            getChildFragmentManager().beginTransaction().add(R.id.list_frag, listFragment).commit();
        }
        detailsView = skeleton.findViewById(R.id.details_frag);
        // With a pane on a special device, the pane is visible only if a details fragment already
        // exists; otherwise any leftover details fragment is removed and the pane hidden.
        if (detailsView != null && isSpecialDevice) {
            setDetailsVisibility(getDetailsFragment() != null ? View.VISIBLE : View.GONE);
        } else {
            removeDetailsFragment();
            setDetailsVisibility(View.GONE);
        }
        // Reopens the saved selection: the full ad is used when present, and for the "gears"
        // rubric only if the brand is also present. Otherwise the selection is reset to the short
        // ad and loaded by id; e.g. a gears ad saved with a null brand takes the short path.
        if (showDetails && hasSelection()) {
            boolean showBrand = advertisement != null && (!isGearsRubric() || brand != null);
            if (showBrand) {
                openBrandAdvertisement(advertisement, brand, rubricParams);
            } else {
                setSelection(advShort, rubricParams);
                openShortWithFlag(advShort, rubricParams, false);
            }
            showDetails = false;
        }
        setFlag(4);
        return skeleton;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFlag(8);
    }

    @Override
    public void onDestroyView() {
        toggleFlag(4);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hasFlag(2)) {
            toggleFlag(2);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (hasFlag(1)) {
            callbacks = null;
            toggleFlag(1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("rubricParams", rubricParams);
        outState.putParcelable("gearsBrand", brand);
        outState.putParcelable("advShort", advShort);
        outState.putParcelable("advFull", advertisement);
        // Only true on a special device with a selection, so other devices never reopen a pane.
        outState.putBoolean("showDetails", isSpecialDevice && hasSelection());
    }

    /**
     * Takes new arguments for the list: clears the selection, passes the inner arguments to the
     * existing list and removes the details pane; with no list yet, the selection is left as it
     * is.
     */
    @Override
    public final void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        BaseFragment listFragment = getListFragment();
        if (listFragment != null) {
            setSelection(null, null);
            listFragment.restoreState(getInnerArguments(bundle));
            clearDetails();
        }
    }

    @Override
    protected final String getScreenName() {
        return "CommonSearchResultFrag";
    }

    @Override
    protected final AnalyticsParamsBuilder createScreenInfo() {
        return null;
    }

    @Override
    protected final PresenterFactory<CatalogPresenter> createPresenterFactory() {
        return CatalogPresenter.getFactory();
    }

    @Override
    public final void openShort(AdvShort advShort, RubricParams rubricParams) {
        openShortWithFlag(advShort, rubricParams, false);
    }

    @Override
    public final void openShortWithFlag(AdvShort advShort, RubricParams rubricParams, boolean force) {
        // A null ad clears the selection but keeps the rubric, and on special devices removes the
        // pane.
        if (advShort == null) {
            setSelection(null, rubricParams);
            if (isSpecialDevice) {
                clearDetails();
            }
        } else {
            // The selection resets only when forced, when nothing is fully loaded, or when the id
            // changes. E.g. reopening ad 5 after its full data arrived keeps advertisement and
            // brand, so the pane is built from full data.
            if (force || this.advShort == null || this.advertisement == null || this.advShort.advId != advShort.advId) {
                setSelection(advShort, rubricParams);
            }
            if (isSpecialDevice) {
                // The pane opens from the full ad when known; otherwise it loads by id, passing
                // force through.
                Bundle args = advertisement != null ?
                        AdvertisementFragment.createArguments(advertisement, brand, rubricParams) :
                        AdvertisementFragment.createArgumentsById(advShort.advId, rubricParams, force);
                showDetailsFragment(args);
            } else {
                // Without a pane, the host activity opens the ad.
                callbacks.openShort(advShort, rubricParams);
            }
        }
    }

    @Override
    public final void openBrandAdvertisement(Advertisement adv, Brand brand, RubricParams rubricParams) {
        if (isSpecialDevice) {
            Bundle args = AdvertisementFragment.createArguments(adv, brand, rubricParams);
            showDetailsFragment(args);
        } else {
            callbacks.openBrandAdvertisement(adv, brand, rubricParams);
        }
    }

    @Override
    public final void showAdvertisement(Advertisement advertisement) {
        // Results for any ad other than the current selection are dropped, so a late reply cannot
        // replace the current details.
        if (this.advShort != null && this.advShort.advId == advertisement.advId) {
            this.advertisement = advertisement;
        }
    }

    @Override
    public final void showBrands(Map<String, Brand> brands) {
        if (isGearsRubric() && advertisement != null) {
            // The map is keyed by the brand id as a string, and a lookup is made only for the
            // "gears" rubric.
            this.brand = brands.get(String.valueOf(advertisement.brandId));
        }
    }

    @Override
    public final void showDetails(long advId, String remark) {
        // Stores the favorite remark only on the matching full ad.
        if (advertisement != null && advId == advertisement.advId) {
            advertisement.favRemark = remark;
        }
    }

    @Override
    public final void showSuccess() {

    }

    @Override
    public final void showFailure() {

    }

    @Override
    public final void onId(long id) {

    }

    /**
     * Both progress completion and retry reload the list and the details.
     */
    @Override
    public final void hideProgress() {
        this.reloadData();
    }

    @Override
    public final void onRetry() {
        this.reloadData();
    }

    @Override
    public final void reloadData() {
        // Refreshes the token held in rubricParams before the children reload.
        if (rubricParams != null) {
            rubricParams.token = App.getAuthManager().store.getAuthData().token;
        }
        BaseFragment listFragment = getListFragment();
        if (listFragment != null) {
            listFragment.reloadData();
        }
        BaseFragment detailsFragment = getDetailsFragment();
        if (detailsFragment != null) {
            detailsFragment.reloadData();
        }
    }

    private void setDetailsVisibility(int visibility) {
        if (detailsView != null) {
            detailsView.setVisibility(visibility);
        }
    }

    /**
     * Any new selection also drops the full ad and brand, since they belong to the previous ad.
     */
    private void setSelection(AdvShort advShort, RubricParams rubricParams) {
        this.advShort = advShort;
        this.rubricParams = rubricParams;
        this.advertisement = null;
        this.brand = null;
    }

    private boolean hasSelection() {
        return advShort != null && rubricParams != null;
    }

    private boolean isGearsRubric() {
        // A null rubricParams counts as not "gears"; the rubric field itself must be non-null.
        return rubricParams != null && rubricParams.rubric.equals("gears");
    }

    // Adds the details pane or updates the one already shown
    private void showDetailsFragment(Bundle args) {
        BaseFragment detailsFragment = getDetailsFragment();
        if (detailsFragment == null) {
            detailsFragment = new AdvertisementFragment();
            detailsFragment.setArguments(args);
            // commitAllowingStateLoss lets this run after state has been saved, at the risk of
            // losing the change on restore.
            getChildFragmentManager().beginTransaction().replace(R.id.details_frag, detailsFragment).commitAllowingStateLoss();
        } else {
            // An existing pane is reused and given the new arguments through restoreState.
            detailsFragment.restoreState(args);
        }
        setDetailsVisibility(View.VISIBLE);
    }

    private BaseFragment getListFragment() {
        return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.list_frag);
    }

    private BaseFragment getDetailsFragment() {
        return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.details_frag);
    }

    private void removeDetailsFragment() {
        BaseFragment detailsFragment = getDetailsFragment();
        if (detailsFragment != null) {
            getChildFragmentManager().beginTransaction().remove(detailsFragment).commitAllowingStateLoss();
            // Runs the removal at once, so later getDetailsFragment calls return null right away.
            getChildFragmentManager().executePendingTransactions();
        }
    }

    private void clearDetails() {
        removeDetailsFragment();
        // Rebuilds the activity's options menu once the pane is gone, then hides the container.
        getActivity().supportInvalidateOptionsMenu();
        setDetailsVisibility(View.GONE);
    }

}
