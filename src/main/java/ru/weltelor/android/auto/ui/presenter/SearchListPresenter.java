/*
 * Drives a paged search result list and the actions launched from it. loadPage runs the search on
 * an IO thread through RxJava and delivers the page on the main thread. It grows one cached
 * ExtendedAdvGroup together with the search token and the last page number, which loadNextPage and
 * restoreOrLoad reuse. It also observes the favorite, flag, saved-query count, delete and details
 * loaders and turns their results into view calls. Updates that arrive while no view is attached
 * are queued and replayed by attachView. updateParams resets the paging state when filters change,
 * and destroy removes every observer and cancels loading.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.AutoApiException;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.app.myads.MyAdsManager;
import ru.weltelor.android.auto.app.queries.QueryRepository;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;
import ru.weltelor.android.auto.model.objects.IdName;
import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.auto.model.objects.RubricFilter;
import ru.weltelor.android.auto.ui.ErrorReportUtils;
import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;
import ru.weltelor.android.utils.library.result.Result;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class SearchListPresenter implements Observer, Presenter {

    private static PresenterFactory<SearchListPresenter> factory;
    /**
     * Last accepted filter parameters; loadPage builds a new Params from its pairs for each
     * request.
     */
    private Params params;
    private RubricParams rubricParams;
    /**
     * The running page request, if any; isLoading is derived from it and cancelLoading
     * unsubscribes it.
     */
    private Subscription subscription;
    /**
     * Page number of the most recently started request; attachView uses it to choose the
     * first-page or next-page loading indicator.
     */
    private long currentPage;

    /**
     * Number of the last page received; zero means nothing is loaded, so loadNextPage then asks
     * for page 1.
     */
    long lastPage = 0;
    /**
     * Token taken from the first page's description and sent with later page requests; reset to
     * empty when parameters change.
     */
    String searchToken = "";
    /**
     * Cached list: the first page's group with the items of later pages appended to it; null until
     * the first page arrives.
     */
    ExtendedAdvGroup result;
    public SearchListView view;
    /**
     * Updates waiting for a view, in arrival order; attachView drains it.
     */
    Queue<SearchListViewAction> pendingActions = new LinkedList<>();

    /**
     * Subscribes to six shared loaders; destroy undoes each registration.
     */
    public SearchListPresenter() {
        App.getMyAdsManager().addFavTask.observable.addObserver(this);
        App.getMyAdsManager().removeFavTask.observable.addObserver(this);
        App.getMyAdsManager().flagTask.observable.addObserver(this);

        App.getQueryRepository().countLoader.observable.addObserver(this);
        App.getQueryRepository().deleteLoader.observable.addObserver(this);

        App.getQueryRepository().detailsLoader.observable.addObserver(this);
    }

    @Override
    public void attachView(PresenterView attachedView) {
        this.view = (SearchListView) attachedView;

        // apply pending actions
        while (!pendingActions.isEmpty()) {
            pendingActions.poll().apply(this.view);
        }

        // Restores the loading indicator for a view that was recreated while a request was still
        // running.
        if (isLoading()) {
            this.view.setFirstPageLoading(currentPage == 1);
        }
    }

    @Override
    public void clearView() {
        view = null;
    }

    @Override
    public void destroy() {
        App.getMyAdsManager().addFavTask.observable.deleteObserver(this);
        App.getMyAdsManager().removeFavTask.observable.deleteObserver(this);
        App.getMyAdsManager().flagTask.observable.deleteObserver(this);

        App.getQueryRepository().countLoader.observable.deleteObserver(this);
        App.getQueryRepository().deleteLoader.observable.deleteObserver(this);
        App.getQueryRepository().detailsLoader.observable.deleteObserver(this);

        cancelLoading();
    }

    public static PresenterFactory<SearchListPresenter> getFactory() {
        if (factory == null) {
            factory = new PresenterFactory<SearchListPresenter>() {
                @NonNull
                @Override
                public SearchListPresenter create() {
                    return new SearchListPresenter();
                }
            };
        }
        return factory;
    }

    public void updateParams(RubricParams rubricParams, Params params) {
        // Both arguments must be non-null, because equals is called on them. Unchanged values keep
        // the cached pages and any running request.
        if (!rubricParams.equals(this.rubricParams) || !params.equals(this.params)) {
            this.rubricParams = rubricParams;
            this.params = new Params(params.pairs);

            // Resetting the paging state and cancelling makes the next restoreOrLoad fetch page 1,
            // and keeps a response for the old filters from being merged into the new list.
            lastPage = 0;
            searchToken = "";
            result = null;

            cancelLoading();
        }
    }

    /**
     * Reports whether the shared details loader has a request running; it does not look at this
     * presenter's cached pages.
     */
    public static boolean hasCache() {
        return App.getQueryRepository().detailsLoader.hasRunning();
    }

    public void restoreOrLoad(boolean forceLoad) {
        // The cached branch calls the view directly, so it expects an attached view. A forced load
        // keeps the old cache until page 1 arrives and replaces it.
        if (forceLoad || result == null) {
            // load new content
            loadPage(1, "");
        } else {
            // load from cache
            view.showPage(result);
        }
    }

    public void loadNextPage() {
        // Example: after pages 1 and 2, lastPage is 2, so this requests page 3 with the token from
        // page 1.
        loadPage(lastPage + 1, searchToken);
    }

    /**
     * Loads the saved query; its details reach the view through showQueryDetails.
     */
    public void loadQueryDetails(long queryId) {
        App.getQueryRepository().loadDetails(queryId);
    }

    /**
     * Adds the advertisement to favorites or removes it. The view learns the outcome through
     * showRubricById or showCategoryById.
     */
    public void toggleFavorite(RubricParams rubricParams, long advId, boolean add) {
        if (add) {
            App.getMyAdsManager().addToFavorites(rubricParams, advId, "SearchListPresenter");
        } else {
            App.getMyAdsManager().removeFromFavorites(rubricParams, Collections.singletonList(advId), "SearchListPresenter");
        }
    }

    private void loadPage(long pageId, String searchToken) {
        final boolean firstPageFlag = pageId == 1;

        // Without a connection no request is made, and the view is told whether the failure
        // concerns the first page, which it receives as the fullscreen flag.
        if (App.getNetworkChecker().checkConnection(false)) {
            if (view != null) {
                // The indicator is set even when a request is already running; in that case
                // nothing new starts below, so this page request is dropped.
                view.setFirstPageLoading(firstPageFlag);
            }

            if (!isLoading()) {
                // start
                currentPage = pageId;

                // The page parameter replaces any limit from the filters, and the stored params
                // object is not modified.
                Params pageParams = new Params(params.pairs);
                pageParams.remove("limit");
                pageParams.addLongParam("page", pageId);

                // The search runs on the IO scheduler and the callbacks run on the main thread, so
                // they can touch the view and the presenter fields.
                subscription = App.getSearchController().search(rubricParams, pageParams, searchToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleSubscriber<ExtendedAdvGroup>() {
                            @Override
                            public void onSuccess(final ExtendedAdvGroup result) {
                                // The response id is treated as the page number. Page 1 replaces
                                // the cache and supplies the token, while any other page appends
                                // its items to the cached group, which must already exist.
                                if (result.id == 1) {
                                    SearchListPresenter.this.result = result;
                                    SearchListPresenter.this.searchToken = result.description;
                                } else {
                                    SearchListPresenter.this.result.items.addAll(result.items);
                                }

                                SearchListPresenter.this.lastPage = result.id;

                                // The view receives only the new page's group, not the merged
                                // cache.
                                if (view != null) {
                                    view.showPage(result);
                                } else {
                                    pendingActions.add(new SearchListViewAction() {
                                        @Override
                                        public void apply(SearchListView view) {
                                            view.showPage(result);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // Maps the failure to a code for the view: -2 for an unavailable
                                // service, the API's own code for AutoApiException, and -1 for
                                // anything else.
                                long error;
                                if (throwable instanceof ServiceUnavailableException) {
                                    error = -2;
                                } else if (throwable instanceof AutoApiException) {
                                    error = ((AutoApiException) throwable).errorCode;
                                } else {
                                    error = -1;
                                }

                                // Unavailable-service and cancelled-request throwables are not
                                // passed on here; every other throwable is.
                                if (!(throwable instanceof ServiceUnavailableException)
                                        && !(throwable instanceof RequestCancelledException)) {
                                    com.a.a.a_2.a(throwable);
                                }

                                // Errors are not queued; without an attached view the code is
                                // dropped.
                                if (view != null) {
                                    view.onId(error);
                                }
                            }
                        });

            }
        } else if (view != null) {
            view.showNoConnection(firstPageFlag);
        }
    }

    public boolean isLoading() {
        // A subscription that has been unsubscribed, by cancelLoading or otherwise, counts as
        // idle.
        return subscription != null && !subscription.isUnsubscribed();
    }

    private void cancelLoading() {
        if (isLoading()) {
            subscription.unsubscribe();
        }

        // Also cancels all detail loads on the shared repository, which SearchFormPresenter
        // observes as well.
        App.getQueryRepository().detailsLoader.cancelAll();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Every notification is cast to ResultObservable for error reporting, so only such loaders
        // may be observed here.
        ErrorReportUtils.reportResponseError("SearchListPresenter", (RequestExecutor.ResultObservable) observable);

        if (observable instanceof QueryRepository.QueryDetailsResultLoader) {
            final TimedResult result = ((QueryRepository.QueryDetailsResultLoader) observable).result;

            if (result.errorCode == 0) {
                if (view != null) {
                    view.showQueryDetails((QueryDetails) result.response);
                } else {
                    pendingActions.add(new SearchListViewAction() {
                        @Override
                        public void apply(SearchListView view) {
                            view.showQueryDetails((QueryDetails) result.response);
                        }
                    });
                }
            } else {
                if (view != null) {
                    view.onId(result.errorCode);
                }
            }

        } else if (observable instanceof QueryRepository.QueryNewCountLoader) {
            // A successful count or delete result only asks the view to refresh, and nothing is
            // queued when no view is attached.
            final Result result = ((QueryRepository.QueryNewCountLoader) observable).result;

            if (result.errorCode == 0) {
                if (view != null) {
                    view.refresh();
                }
            } else {
                if (view != null) {
                    view.showError(result.errorCode);
                }
            }

        } else if (observable instanceof MyAdsManager.FavsAddLoader) {
            final TimedResult result = ((MyAdsManager.FavsAddLoader) observable).result;

            if (result.errorCode == 0) {
                // The request parameter is a RubricFilter. The view is updated only when it held
                // exactly one id, so batch changes produce no per-item call, and failures are only
                // reported.
                RubricFilter favoritesRequest = (RubricFilter) result.param;
                if (favoritesRequest.ids.size() == 1) {
                    if (view != null) {
                        view.showRubricById(favoritesRequest.ids.get(0));
                    } else {
                        pendingActions.add(new SearchListViewAction() {
                            @Override
                            public void apply(SearchListView view) {
                                // The queued action reads param again, from the captured result,
                                // when it is applied.
                                RubricFilter favoritesRequest = (RubricFilter) result.param;
                                view.showRubricById(favoritesRequest.ids.get(0));
                            }
                        });
                    }
                }
            }

        } else if (observable instanceof MyAdsManager.FavsRemoveLoader) {
            final TimedResult result = ((MyAdsManager.FavsRemoveLoader) observable).result;

            if (result.errorCode == 0) {
                RubricFilter favoritesRequest = (RubricFilter) result.param;
                if (favoritesRequest.ids.size() == 1) {
                    if (view != null) {
                        view.showCategoryById(favoritesRequest.ids.get(0));
                    } else {
                        pendingActions.add(new SearchListViewAction() {
                            @Override
                            public void apply(SearchListView view) {
                                RubricFilter favoritesRequest = (RubricFilter) result.param;
                                view.showCategoryById(favoritesRequest.ids.get(0));
                            }
                        });
                    }
                }
            }

        } else if (observable instanceof MyAdsManager.FlagLoader) {
            final TimedResult result = ((MyAdsManager.FlagLoader) observable).result;

            if (result.errorCode == 0) {
                if (view != null) {
                    // The flag task's parameter is passed to the view as an IdName; failures are
                    // only reported.
                    view.showListItem((IdName) result.param);
                } else {
                    pendingActions.add(new SearchListViewAction() {
                        @Override
                        public void apply(SearchListView view) {
                            view.showListItem((IdName) result.param);
                        }
                    });
                }
            }

        } else if (observable instanceof QueryRepository.QueryDeleteLoader) {
            final Result result = ((QueryRepository.QueryDeleteLoader) observable).result;

            if (result.errorCode == 0) {
                if (view != null) {
                    view.refresh();
                }
            } else {
                if (view != null) {
                    view.showError(result.errorCode);
                }
            }

        }
    }

    //
    // pending actions
    //

    interface SearchListViewAction {
        /**
         * A deferred view update, applied once to the next attached view.
         */
        void apply(SearchListView view);
    }

    public interface SearchListView extends PresenterView {

        void showPage(ExtendedAdvGroup data);

        void refresh();

        void showNoConnection(boolean fullscreen);

        void setFirstPageLoading(boolean firstPageFlag);

        void showQueryDetails(QueryDetails details);

        void showError(long error);

        void showRubricById(long id);

        void showCategoryById(long id);

        void showListItem(IdName idName);
    }

}
