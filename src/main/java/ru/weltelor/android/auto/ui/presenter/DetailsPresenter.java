/*
 * Connects one advertisement details screen to app-wide loaders. The private constructor
 * subscribes the presenter to the my-ads, search and form-cache observables and to BusException
 * events on RxBus, and update() narrows each notification to the advertisement set by setParams.
 * Successful results that arrive while no view is attached become DetailsAction objects in a FIFO
 * queue, and attachView replays them. Errors are delivered only to an attached view and are never
 * queued. destroy() undoes every subscription made in the constructor and, while clearOnDetach is
 * true, also cancels the advertisement and form loads; outside the class, instances come only from
 * the factory returned by getFactory().
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.bus.BusException;
import ru.weltelor.android.auto.api.auto.bus.RxBus;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.app.myads.MyAdsManager;
import ru.weltelor.android.auto.app.search.SearchController;
import ru.weltelor.android.auto.model.form.FormCache;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.Brand;
import ru.weltelor.android.auto.model.objects.IdName;
import ru.weltelor.android.auto.model.objects.RubricFilter;
import ru.weltelor.android.auto.ui.ErrorReportUtils;
import ru.weltelor.android.utils.library.result.Result;
import rx.Subscription;
import rx.functions.Action1;

public final class DetailsPresenter implements Observer, Presenter {

    /**
     * Built lazily by getFactory and then shared by every caller, although each create() call
     * still builds a new presenter.
     */
    private static PresenterFactory<DetailsPresenter> factory;
    /**
     * The id that update() compares incoming request ids against; boxed ids are unboxed, so the
     * comparisons are numeric. destroy() sets it to -1.
     */
    public long advertisementId;
    public RubricParams rubricParams;

    public DetailsView view;
    /**
     * The constructor sets this to true. While it is true, destroy() also calls clearCache, which
     * cancels the advertisement load and the form load tagged "DetailsPresenter"; set it to false
     * to let those loads outlive this presenter.
     */
    public boolean clearOnDetach;


    /**
     * Kept so that destroy() can unsubscribe from RxBus; it is null after destroy().
     */
    private Subscription subscription;

    /**
     * Each addObserver here has a matching deleteObserver in destroy(). Add or remove a
     * registration in both places, or the observable keeps a reference to this presenter and keeps
     * calling update on it.
     */
    private DetailsPresenter() {
        this.clearOnDetach = true;
        App.getMyAdsManager().myAdsCountTask.observable.addObserver(this);
        App.getMyAdsManager().deleteTask.observable.addObserver(this);
        App.getMyAdsManager().hideTask.observable.addObserver(this);
        App.getMyAdsManager().showTask.observable.addObserver(this);
        App.getMyAdsManager().prolongTask.observable.addObserver(this);
        App.getMyAdsManager().flagTask.observable.addObserver(this);
        App.getSearchController().advertisementTask.observable.addObserver(this);
        App.getMyAdsManager().addFavTask.observable.addObserver(this);
        App.getMyAdsManager().removeFavTask.observable.addObserver(this);
        App.getFormCache().getChanges().addObserver(this);
        // Bus errors are handled only while a view is attached. Unlike loader results they are not
        // queued, so an error raised between clearView and attachView is lost.
        subscription = RxBus.getInstance().subscribe(BusException.class, new Action1<BusException>() {
            @Override
            public void call(BusException error) {
                if (view != null) {
                    // A BusException without a cause is treated as the advertisement being
                    // missing; one that carries a cause shows that throwable instead.
                    if (error.cause == null) {
                        view.onAdvertisementMissing();
                    } else {
                        // просто показываем ошибку
                        view.showThrowable(error.cause);
                    }
                }
            }
        });
    }

    /**
     * Only stores the values and starts no load; update() filters with the new id from the next
     * notification on.
     */
    public void setParams(long advertisementId, RubricParams rubricParams) {
        this.advertisementId = advertisementId;
        this.rubricParams = rubricParams;
    }

    @Override
    public void destroy() {
        this.advertisementId = -1;
        this.rubricParams = null;
        App.getMyAdsManager().myAdsCountTask.observable.deleteObserver(this);
        App.getMyAdsManager().deleteTask.observable.deleteObserver(this);
        App.getMyAdsManager().hideTask.observable.deleteObserver(this);
        App.getMyAdsManager().showTask.observable.deleteObserver(this);
        App.getMyAdsManager().prolongTask.observable.deleteObserver(this);
        App.getMyAdsManager().flagTask.observable.deleteObserver(this);
        App.getSearchController().advertisementTask.observable.deleteObserver(this);
        App.getMyAdsManager().addFavTask.observable.deleteObserver(this);
        App.getMyAdsManager().removeFavTask.observable.deleteObserver(this);
        App.getFormCache().getChanges().deleteObserver(this);
        if (clearOnDetach) {
            clearCache();
        }
        // The check skips the call when the subscription was already released. Setting the field
        // to null afterwards means a second destroy() does nothing to the bus.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    @Override
    public void attachView(PresenterView view) {
        // Throws ClassCastException for a view that is not a DetailsView. Queued actions are
        // replayed in the order the notifications arrived, so a later result such as onDeleted is
        // applied after an earlier showAdvertisement.
        this.view = (DetailsView) view;
        while (!pendingActions.isEmpty()) {
            pendingActions.poll().perform(this.view);
        }
    }

    @Override
    public void clearView() {
        this.view = null;
    }

    /**
     * Static, so callers can cancel the loads without a presenter instance. The form load is
     * cancelled by the same "DetailsPresenter" tag that update() uses to recognise its own form
     * results.
     */
    public static void clearCache() {
        App.getSearchController().advertisementTask.cancelAll();
        App.getFormCache().cancelLoad("DetailsPresenter");
    }

    /**
     * Deferred view calls. update() and its helpers add to it only while view is null, attachView
     * drains it, and clearView leaves it untouched. The field initializer runs before the
     * constructor body, so the queue exists before the first notification.
     */
    private Queue<DetailsAction> pendingActions = new LinkedList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void update(Observable observable, Object data) {

        // Every notification is reported before any filtering by advertisement id, so results for
        // other advertisements are reported too. Observables that are not a ResultObservable are
        // reported with data cast to Result.
        if (observable instanceof RequestExecutor.ResultObservable) {
            ErrorReportUtils.reportResponseError("DetailsPresenter",
                    (RequestExecutor.ResultObservable) observable);
        } else {
            ErrorReportUtils.reportError("DetailsPresenter",
                    observable, (Result) data);
        }

        if (observable instanceof MyAdsManager.FavsAddLoader) {
            // добавлено в избранное
            MyAdsManager.FavsAddLoader add = (MyAdsManager.FavsAddLoader) observable;
            // Only a request for exactly this one advertisement counts, so a bulk favourite change
            // that includes it is ignored here. ids.get(0) is a Long that is unboxed, which makes
            // the comparison numeric.
            List<Long> ids = ((RubricFilter) add.result.param).ids;
            if (ids.size() == 1 && ids.get(0) == advertisementId) {
                // Adding always passes isOwner true, so an add error is shown whoever started the
                // request; removal checks the label instead.
                notifyFavoriteChanged(add.result.errorCode, true, true);
            }

        } else if (observable instanceof MyAdsManager.FavsRemoveLoader) {
            // удалено из избранного
            MyAdsManager.FavsRemoveLoader remove = (MyAdsManager.FavsRemoveLoader) observable;
            List<Long> ids = ((RubricFilter) remove.result.param).ids;
            if (ids.size() == 1 && ids.get(0) == advertisementId) {
                // The "DetailsPresenter" label marks a removal started from this screen, and only
                // such a removal gets an error message.
                boolean isOwner = "DetailsPresenter".equals(((RubricFilter) remove.result.param).label);
                notifyFavoriteChanged(remove.result.errorCode, false, isOwner);
            }

        } else if (observable instanceof MyAdsManager.FlagLoader) {
            // флаг обновлен
            MyAdsManager.FlagLoader flag = (MyAdsManager.FlagLoader) observable;
            final TimedResult<IdName, ?> result = flag.result;
            // Only the flag request for this advertisement is handled.
            if (result.param.id == advertisementId) {
                // ответ на наш запрос, показываем результат или ошибку
                if (result.errorCode == 0) {
                    if (this.view != null) {
                        this.view.setRubricName(result.param.name);
                    } else {
                        pendingActions.add(new DetailsAction() {
                            @Override
                            public void perform(DetailsView view) {
                                view.setRubricName(result.param.name);
                            }
                        });
                    }
                } else {
                    if (this.view != null) {
                        this.view.showFlagError(result.errorCode);
                    }
                }
            }

        } else if (observable instanceof SearchController.AdvertisementResult) {
            // скачано объявление
            final SearchController.AdvertisementResult loader = (SearchController.AdvertisementResult) observable;
            final TimedResult<?, Advertisement> result = loader.result;

            // Advertisement results are not checked against advertisementId, so any result of
            // advertisementTask reaches this view. On failure the error code goes to onId and is
            // not queued.
            if (result.errorCode == 0) { // объявление было скачано
                if (this.view != null) {
                    this.view.showAdvertisement(result.response);
                } else {
                    pendingActions.add(new DetailsAction() {
                        @Override
                        public void perform(DetailsView view) {
                            view.showAdvertisement(result.response);
                        }
                    });
                }
            } else { // ошибка при скачивании объявления
                if (this.view != null) {
                    this.view.onId(result.errorCode);
                }
            }

        } else if (observable instanceof FormCache.ChangeNotifier) {
            // скачаны данные формы
            final FormCache.CachedLoad cached = (FormCache.CachedLoad) data;
            // The body tag is the same string clearCache passes to cancelLoad, so only form loads
            // issued under that tag are shown here.
            if ("DetailsPresenter".equals(cached.body)) {
                // это наш запрос: отдаем значения view, иначе показываем ошибку
                if (cached.isSuccessful()) {
                    if (this.view != null) {
                        this.view.showBrands(cached.brands.items);
                    } else {
                        pendingActions.add(new DetailsAction() {
                            @Override
                            public void perform(DetailsView view) {
                                view.showBrands(cached.brands.items);
                            }
                        });
                    }
                } else {
                    if (this.view != null) {
                        this.view.onId(cached.errorCode);
                    }
                }
            }

        } else if (observable instanceof MyAdsManager.CountLoader) {

            final MyAdsManager.CountLoader loader = (MyAdsManager.CountLoader) observable;
            final TimedResult<?, Long> result = loader.result;
            // The Long response is compared numerically with advertisementId. A successful result
            // carrying this id calls onRemoved, or queues that call.
            if (result.errorCode == 0 && result.response == advertisementId) {
                if (this.view != null) {
                    this.view.onRemoved();
                } else {
                    pendingActions.add(new DetailsAction() {
                        @Override
                        public void perform(DetailsView view) {
                            view.onRemoved();
                        }
                    });
                }
            }

        } else if (observable instanceof MyAdsManager.DeleteLoader) {
            // удалено объявление
            final MyAdsManager.DeleteLoader delete = (MyAdsManager.DeleteLoader) observable;
            TimedResult<RubricFilter, ?> result = delete.result;
            // contains compares boxed values, so advertisementId is autoboxed and matched with
            // Long.equals, and a bulk delete that includes this advertisement is handled too.
            // isOwner only gates the error message and is passed to onDeleted.
            if (result.param.ids.contains(advertisementId)) {
                final boolean isOwner = "DetailsPresenter".equals(result.param.label);
                if (result.errorCode == 0) {
                    if (this.view != null) {
                        this.view.onDeleted(isOwner);
                    } else {
                        pendingActions.add(new DetailsAction() {
                            @Override
                            public void perform(DetailsView view) {
                                view.onDeleted(isOwner);
                            }
                        });
                    }
                } else {
                    if (this.view != null && isOwner) {
                        view.showDeleteError(result.errorCode, result.message);
                    }
                }
            }

        } else if (observable instanceof MyAdsManager.HideLoader) {
            // объявлели скрыты
            notifyFavoriteListChanged(((MyAdsManager.HideLoader) observable).result, false);

        } else if (observable instanceof MyAdsManager.ShowLoader) {
            // объявлели показаны
            notifyFavoriteListChanged(((MyAdsManager.ShowLoader) observable).result, true);

        } else if (observable instanceof MyAdsManager.ProlongLoader) {
            // объявления продлены
            final MyAdsManager.ProlongLoader prolong = (MyAdsManager.ProlongLoader) observable;
            final TimedResult<RubricFilter, ?> result = prolong.result;
            // This follows the delete branch. Success is delivered or queued for any request that
            // contains this id, while an error is shown only for requests labelled
            // "DetailsPresenter" and only to an attached view.
            if (result.param.ids.contains(advertisementId)) {
                final boolean isOwner = "DetailsPresenter".equals(result.param.label);
                if (result.errorCode == 0) {
                    if (this.view != null) {
                        this.view.onProlonged();
                    } else {
                        pendingActions.add(new DetailsAction() {
                            @Override
                            public void perform(DetailsView view) {
                                view.onProlonged();
                            }
                        });
                    }
                } else {
                    if (this.view != null && isOwner) {
                        view.showProlongError(result.errorCode, result.message);
                    }
                }
            }
        }
    }

    /**
     * Shared by the add and remove results. For example, a successful removal while detached
     * queues setFavorite(false), which attachView later replays.
     */
    private void notifyFavoriteChanged(long errorCode, boolean isFavorite, boolean isOwner) {
        if (errorCode == 0) {
            if (this.view != null) {
                this.view.setFavorite(isFavorite);
            } else {
                // An anonymous class can capture only final locals, so the non-final parameter is
                // copied into a final variable.
                final boolean result = isFavorite;
                pendingActions.add(new DetailsAction() {
                    @Override
                    public void perform(DetailsView view) {
                        view.setFavorite(result);
                    }
                });
            }
        } else {
            if (isOwner && this.view != null) {
                // показываем ошибку только когда запрос инициирован с view (isOwner = true)
                this.view.showFavoriteError(errorCode);
            }
        }
    }

    /**
     * Both parameters are final so the queued action can capture them. Example: hiding ids [5, 7]
     * while advertisementId is 7 and the label is "DetailsPresenter" calls setHiddenState(false,
     * true).
     */
    private void notifyFavoriteListChanged(final TimedResult<RubricFilter, Void> result,
                                           final boolean isChanged) {
        if (result.param.ids.contains(advertisementId)) {
            final boolean isOwner = "DetailsPresenter".equals(result.param.label);
            if (result.errorCode == 0) {
                if (this.view != null) {
                    this.view.setHiddenState(isChanged, isOwner);
                } else {
                    pendingActions.add(new DetailsAction() {
                        @Override
                        public void perform(DetailsView view) {
                            view.setHiddenState(isChanged, isOwner);
                        }
                    });
                }
            } else {
                if (this.view != null && isOwner) {
                    // показываем ошибку только когда запрос инициирован с view (isOwner = true)
                    this.view.showError(result.errorCode, result.message);
                }
            }
        }
    }

    //region Factory

    interface DetailsAction {
        /**
         * One deferred call against the view, run by attachView once a view is available.
         */
        void perform(DetailsView view);
    }

    /**
     * The factory is created without synchronisation: the first call builds it and later calls
     * return the same one. With the raw PresenterFactory type, create() returns a plain Presenter.
     */
    public static PresenterFactory<DetailsPresenter> getFactory() {
        if (factory == null) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public Presenter create() {
                    return new DetailsPresenter();
                }
            };
        }
        return factory;
    }

    //endregion

    //region Views

    public interface DetailsView extends PresenterView {

        /**
         * Receives the cause of a BusException that carries one.
         */
        void showThrowable(Throwable error);

        void showBrands(Map<String, Brand> brands);

        void showAdvertisement(Advertisement advertisement);

        void setFavorite(boolean isFavorite);

        void setHiddenState(boolean isHidden, boolean isOwner);

        /**
         * In this presenter, the traceId arguments of the error methods receive the errorCode of
         * the failed result.
         */
        void showError(long traceId, String message);

        void showDeleteError(long traceId, String message);

        void showFavoriteError(long traceId);

        void showFlagError(long traceId);

        void showProlongError(long traceId, String message);

        void showLoading();

        void onStart();

        void onStop();

        void onNetworkLost();

        void onAdvertisementMissing();

        void setRubricName(String name);

        void onRetry();

        void onRefresh();

        /**
         * isOwner is true when the delete request carried the "DetailsPresenter" label.
         */
        void onDeleted(boolean isOwner);

        void onProlonged();

        void onRemoved();

    }

    //endregion


}
