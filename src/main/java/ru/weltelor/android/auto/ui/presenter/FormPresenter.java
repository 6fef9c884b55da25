/*
 * Bridges several app-wide notifiers to a FormView that may be attached and detached many times:
 * the my-ads and favourites count tasks, the form cache's change notifier and the address lookup
 * notifier. One presenter instance registers as an observer of the first three in its constructor
 * and unregisters from all four in destroy, so it keeps receiving events while no view is
 * attached. Each notification is first passed to error reporting, then dispatched on the
 * observable's type. A success reaches the view at once, or is queued in pendingActions while
 * detached and replayed on the next attachView in arrival order. A failure is shown only to an
 * attached view and is otherwise dropped.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.app.location.LocationService;
import ru.weltelor.android.auto.app.myads.MyAdsManager;
import ru.weltelor.android.auto.model.form.FormCache;
import ru.weltelor.android.auto.model.objects.Brands;
import ru.weltelor.android.auto.ui.ErrorReportUtils;
import ru.weltelor.android.location.library.address.cache.AddressLookupManager;
import ru.weltelor.android.utils.library.events.ErrorEvent;
import ru.weltelor.android.utils.library.events.ResultEvent;

public final class FormPresenter implements Observer, Presenter<FormPresenter.FormView> {

    /**
     * Built on the first getFactory call and reused after that, while each create call on it
     * builds a new FormPresenter.
     */
    private static PresenterFactory<FormPresenter> factory;

    /**
     * FIFO of view calls that arrived while no view was attached, drained from the head in
     * attachView; failure results are never put here.
     */
    public Queue<FormAction> pendingActions;
    public FormView view;

    public static PresenterFactory<FormPresenter> getFactory() {
        if (factory == null) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public Presenter create() {
                    return new FormPresenter();
                }
            };
        }
        return factory;
    }

    /**
     * Private, so instances come only from the factory; registering here means events start
     * flowing before any view attaches.
     */
    private FormPresenter() {
        pendingActions = new LinkedList<>();

        App.getMyAdsManager().myAdsCountTask
                .observable.addObserver(this);
        App.getMyAdsManager().favsCountTask
                .observable.addObserver(this);
        App.getFormCache().getChanges()
                .addObserver(this);
    }

    @Override
    public final void destroy() {
        // Unregisters first so no notification arrives during teardown, then cancels outstanding
        // work and drops queued actions so none of them replays into a later view.
        App.getMyAdsManager().myAdsCountTask.observable
                .deleteObserver(this);
        App.getMyAdsManager().favsCountTask.observable
                .deleteObserver(this);
        App.getFormCache().getChanges()
                .deleteObserver(this);
        App.getLocationService().addressLookup.addressNotifier
                .deleteObserver(this);
        resetAll();
        pendingActions.clear();
    }

    @Override
    public final void attachView(FormView newView) {
        view = newView;
        // Replays deferred updates before the loading-state check below, so state shown from live
        // task status is applied last.
        while (!pendingActions.isEmpty()) {
            pendingActions.poll().apply(view);
        }

        // The form cache load is looked up by the same tag used in reporting and in filtering
        // cache changes; a running form load or address lookup wins, and otherwise the favourites
        // task is checked before the my-ads task, with nothing shown when neither runs.
        boolean active = App.getFormCache().isLoading("FormControllerPresenter") ||
                App.getLocationService().isLookupRunning();
        if (active) {
            view.showSuccess();
        } else {
            if (App.getMyAdsManager().favsCountTask.hasRunning()) {
                view.showFormLoading();
            } else if (App.getMyAdsManager().myAdsCountTask.hasRunning()) {
                view.showFormContent();
            }
        }
    }

    @Override
    public final void clearView() {
        view = null;
    }

    /**
     * Static and bound to no instance, so it cancels the shared tasks, the tagged form load and
     * the address lookup for every caller.
     */
    public static void resetAll() {
        App.getMyAdsManager().favsCountTask.cancelAll();
        App.getMyAdsManager().myAdsCountTask.cancelAll();
        App.getFormCache().cancelLoad("FormControllerPresenter");
        App.getLocationService().cancelLookup();
    }

    @Override
    public final void update(Observable observable, Object o) {
        // Reporting runs for every notification, before and independent of the type dispatch
        // below.
        if (observable instanceof RequestExecutor.ResultObservable) {
            ErrorReportUtils.reportResponseError("FormControllerPresenter",
                    (RequestExecutor.ResultObservable) observable);
        } else if (o instanceof ErrorEvent) {
            ErrorReportUtils.reportError("FormControllerPresenter",
                    observable, (ErrorEvent) o);
        } else {
            ErrorReportUtils.reportError("FormControllerPresenter",
                    observable, (ResultEvent) o);
        }

        // Deregisters on the first lookup event, so this presenter handles at most one address
        // result per registration.
        if (observable instanceof AddressLookupManager.AddressObservable) {
            final AddressLookupManager.LookupEvent lookupEvent = (AddressLookupManager.LookupEvent) o;
            App.getLocationService()
                    .addressLookup.addressNotifier.deleteObserver(this);

            final Address address;
            // Success needs both a zero error code and a non-null result; saving it means a later
            // failed lookup falls back to this address.
            if (lookupEvent.errorCode == 0 && lookupEvent.result != null) {
                address = new Address(lookupEvent.result);

                App.getLocationService()
                        .store.saveAddress(address);
            } else {
                // fall back to the stored address or a default one
                final LocationService locationService = App.getLocationService();
                // On failure the stored address is used, and when none is stored a built-in
                // default address with a fixed name and parent is created instead.
                if (locationService.store.loadAddress() == null) {
                    address = new Address("0010010220000010000000");
                    address.name = "\u0427\u0435\u043b\u044f\u0431\u0438\u043d\u0441\u043a";
                    address.parents.add("\u0420\u043e\u0441\u0441\u0438\u044f \u0441\u0442\u0440, \u0427\u0435\u043b\u044f\u0431\u0438\u043d\u0441\u043a\u0430\u044f \u043e\u0431\u043b");
                } else {
                    address = locationService.store.loadAddress();
                }
            }
            if (view != null) {
                view.showAddress(address);
            } else {
                pendingActions.add(new FormAction() {
                    @Override
                    public final void apply(FormView v) {
                        v.showAddress(address);
                    }
                });
            }
        } else if (observable instanceof FormCache.ChangeNotifier) {
            final FormCache.CachedLoad cachedLoad = (FormCache.CachedLoad) o;

            // The cache notifier is shared, so only loads carrying this presenter's tag are
            // handled and all others are ignored.
            if (cachedLoad.body.equals("FormControllerPresenter")) {
                if (cachedLoad.isSuccessful()) {
                    if (view != null) {
                        view.showBrands(cachedLoad.brands);
                    } else {
                        pendingActions.add(new FormAction() {
                            @Override
                            public final void apply(FormView v) {
                                v.showBrands(cachedLoad.brands);
                            }
                        });
                    }
                } else {
                    // The error code goes only to an attached view; it is not queued for later.
                    if (view != null) {
                        view.onId(cachedLoad.errorCode);
                    }
                }
            }
        } else if (observable instanceof MyAdsManager.FavsCountLoader) {
            final MyAdsManager.FavsCountLoader loader = (MyAdsManager.FavsCountLoader) observable;
            final TimedResult countResult = loader.result;

            // Zero error code leads to showNoAddress, queued if detached; any other code passes
            // the result message to showCity, only when attached.
            if (countResult.errorCode == 0) {
                if (view != null) {
                    view.showNoAddress();
                } else {
                    pendingActions.add(new FormAction() {
                        @Override
                        public final void apply(FormView v) {
                            v.showNoAddress();
                        }
                    });
                }
            } else {
                if (view != null) {
                    view.showCity(countResult.message);
                }
            }
        } else if (observable instanceof MyAdsManager.CountLoader) {
            final MyAdsManager.CountLoader loader = (MyAdsManager.CountLoader) observable;
            final TimedResult countResult = loader.result;

            // Same split as the favourites branch: zero code calls showRegionError or queues it,
            // other codes pass the message to showStreet only when attached.
            if (countResult.errorCode == 0) {
                if (view != null) {
                    view.showRegionError();
                } else {
                    pendingActions.add(new FormAction() {
                        @Override
                        public final void apply(FormView v) {
                            v.showRegionError();
                        }
                    });
                }
            } else {
                if (view != null) {
                    view.showStreet(countResult.message);
                }
            }
        }
    }

    /**
     * One deferred view call, captured with its data while no view was attached.
     */
    interface FormAction {
        void apply(FormView view);
    }

    /**
     * View contract driven by this presenter, including the count, address, brand and
     * loading-state callbacks.
     */
    public interface FormView extends PresenterView {

        void showBrands(Brands brands);

        void showCity(String city);

        void showAddress(Address address);

        void showStreet(String street);

        void showNoAddress();

        void showRegionError();

        void showFormLoading();

        void showFormContent();
    }
}
