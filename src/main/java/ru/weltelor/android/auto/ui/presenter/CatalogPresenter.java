/*
 * Gathers three kinds of results for a CatalogView: advertisements from the search controller,
 * brand lists from the form cache and flag results from the my-ads manager. With no view attached,
 * update() wraps the view call in a CatalogCommand and queues it, and attachView() replays the
 * queue in arrival order. Failed results, meaning a nonzero error code or an unsuccessful cache
 * load, are neither shown nor queued. destroy() unregisters all three observers and empties the
 * queue.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.app.search.SearchController;
import ru.weltelor.android.auto.app.myads.MyAdsManager;
import ru.weltelor.android.auto.model.form.FormCache;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.Brand;
import ru.weltelor.android.auto.model.objects.IdName;

public final class CatalogPresenter implements Observer, Presenter {

    private static PresenterFactory<CatalogPresenter> factory;
    private CatalogView view;
    /**
     * FIFO of view calls deferred while view is null; each entry is consumed once on the next
     * attachView().
     */
    private Queue<CatalogCommand> pendingActions = new LinkedList<>();

    /**
     * Each instance registers on three shared observables here, and only destroy() removes it from
     * them.
     */
    public CatalogPresenter() {
        App.getSearchController().advertisementTask.observable.addObserver(this);
        App.getFormCache().getChanges().addObserver(this);
        App.getMyAdsManager().flagTask.observable.addObserver(this);
    }

    @Override
    public void attachView(PresenterView view) {
        this.view = (CatalogView) view;
        // poll() removes each command before applying it, so none runs twice. Two results queued
        // while detached are applied in the order they arrived.
        while (!pendingActions.isEmpty()) {
            pendingActions.poll().apply(this.view);
        }
    }

    public static PresenterFactory<CatalogPresenter> getFactory() {
        if (null == factory) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public Presenter create() {
                    return new CatalogPresenter();
                }
            };
        }
        return factory;
    }

    @Override
    public void destroy() {
        App.getSearchController().advertisementTask.observable.deleteObserver(this);
        App.getFormCache().getChanges().deleteObserver(this);
        App.getMyAdsManager().flagTask.observable.deleteObserver(this);
        pendingActions.clear();
    }

    @Override
    public void clearView() {
        view = null;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof SearchController.AdvertisementResult) {
            // Declared final so the queued anonymous command captures this same TimedResult.
            final TimedResult result = ((SearchController.AdvertisementResult) observable).result;
            if (result.errorCode == 0) {
                if (null != view) {
                    view.showAdvertisement((Advertisement) result.response);
                } else {
                    pendingActions.add(new CatalogCommand() {
                        @Override
                        public void apply(CatalogView view) {
                            view.showAdvertisement((Advertisement) result.response);
                        }
                    });
                }
            }
        } else if (observable instanceof FormCache.ChangeNotifier) {
            // For the cache notifier the change arrives in data, not in the observable.
            final FormCache.CachedLoad cachedLoad = (FormCache.CachedLoad) data;
            // Brands are pushed only when isSuccessful() returns true. Other cache changes are
            // ignored.
            if (cachedLoad.isSuccessful()) {
                if (null != view) {
                    view.showBrands(cachedLoad.brands.items);
                } else {
                    pendingActions.add(new CatalogCommand() {
                        @Override
                        public void apply(CatalogView view) {
                            view.showBrands(cachedLoad.brands.items);
                        }
                    });
                }
            }
        } else if (observable instanceof MyAdsManager.FlagLoader) {
            final TimedResult result = ((MyAdsManager.FlagLoader) observable).result;
            if (result.errorCode == 0) {
                if (null != view) {
                    // The id and name shown come from result.param cast to IdName; result.response
                    // is not read in this branch.
                    view.showDetails(((IdName) result.param).id, ((IdName) result.param).name);
                } else {
                    pendingActions.add(new CatalogCommand() {
                        @Override
                        public void apply(CatalogView view) {
                            view.showDetails(((IdName) result.param).id, ((IdName) result.param).name);
                        }
                    });
                }
            }
        }
    }

    public interface CatalogView extends PresenterView {
        void showBrands(Map<String, Brand> brandMap);

        void showAdvertisement(Advertisement advertisement);

        void showDetails(long id, String value);
    }

    /**
     * Package-private; its instances exist only inside pendingActions.
     */
    interface CatalogCommand {
        void apply(CatalogView view);
    }
}
