/*
 * Loads the user's own advertisement list page by page through MyAdsManager and collects the pages
 * into one ExtendedAdvGroup. It also forwards the results of prolong, hide, show, delete and stat
 * tasks, query details, new-count loads and single advertisements to the attached MyListView. The
 * private constructor subscribes this Observer to nine task observables, and destroy unsubscribes
 * from the same nine. Every result arrives through update, which chooses a branch by the
 * observable's class. Successful results are shown at once or queued for attachView, while errors
 * reach an attached view only. setFilter must run before loadPage, because loadPage reads
 * this.params.pairs.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.app.myads.MyAdsManager;
import ru.weltelor.android.auto.app.queries.QueryRepository;
import ru.weltelor.android.auto.app.search.SearchController;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;
import ru.weltelor.android.auto.model.objects.MyStatus;
import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.auto.model.objects.RubricFilter;
import ru.weltelor.android.auto.ui.ErrorReportUtils;
import ru.weltelor.android.utils.library.loader.LoaderResult;

public final class MyListPresenter implements Observer, Presenter<MyListPresenter.MyListView> {
    /**
     * Created on the first getFactory call and reused after that.
     */
    private static PresenterFactory<MyListPresenter> factory;
    public MyListView view;
    /**
     * The collected result: page 1's group, with the items of each later accepted page appended to
     * it. Null until page 1 is accepted, and set back to null by setFilter.
     */
    private ExtendedAdvGroup currentResult;
    private RubricParams rubricParams;
    private Params params;
    /**
     * Page number of the last accepted summary response. loadNextPage asks for the page after it,
     * and setFilter resets it to 0.
     */
    private long lastPage = 0L;
    /**
     * Page number of the request most recently started by loadPage. update accepts a later page
     * only when the group's id equals this value.
     */
    private long page;
    /**
     * True while the summary request started by this instance has not yet answered.
     */
    private boolean pageRequested;
    /**
     * Taken from page 1's description and sent with each later page request. Reset to empty when
     * the filter changes.
     */
    private String queryString = "";
    // Results that arrived while no view was attached; replayed on attach
    private Queue<MyListPendingAction> pendingActions = new LinkedList<>();

    @Override
    public final void attachView(MyListView view) {
        this.view = view;
        // Queued results are replayed first. Running tasks are then checked so the view shows a
        // loading state for work still in flight.
        while (!this.pendingActions.isEmpty()) {
            this.pendingActions.poll().apply(this.view);
        }
        // A running summary gets setLoading(true) only when the page in flight is page 1, and
        // setLoading(false) for a later page. If no summary runs, any running item action shows
        // the preloader instead.
        if (App.getMyAdsManager().summaryTask.hasRunning()) {
            this.view.setLoading(this.page == 1);
        } else if (App.getMyAdsManager().statTask.hasRunning() || App.getMyAdsManager().deleteTask.hasRunning()
                || App.getMyAdsManager().showTask.hasRunning() || App.getMyAdsManager().hideTask.hasRunning()
                || App.getMyAdsManager().prolongTask.hasRunning()) {
            this.view.showPreloader();
        }
    }

    public static PresenterFactory<MyListPresenter> getFactory() {
        if (factory == null) {
            // Raw anonymous factory. The unchecked assignment holds because create always returns
            // a MyListPresenter.
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public final Presenter create() {
                    return new MyListPresenter();
                }
            };
        }
        return factory;
    }

    /**
     * Private, so instances come only from the factory. It subscribes before any view exists, so
     * early results go to pendingActions.
     */
    private MyListPresenter() {
        App.getMyAdsManager().prolongTask.observable.addObserver(this);
        App.getMyAdsManager().hideTask.observable.addObserver(this);
        App.getMyAdsManager().showTask.observable.addObserver(this);
        App.getMyAdsManager().deleteTask.observable.addObserver(this);
        App.getMyAdsManager().statTask.observable.addObserver(this);
        App.getSearchController().advertisementTask.observable.addObserver(this);
        App.getMyAdsManager().summaryTask.observable.addObserver(this);
        App.getQueryRepository().countLoader.observable.addObserver(this);
        App.getQueryRepository().detailsLoader.observable.addObserver(this);
    }

    @Override
    public final void destroy() {
        App.getMyAdsManager().prolongTask.observable.deleteObserver(this);
        App.getMyAdsManager().hideTask.observable.deleteObserver(this);
        App.getMyAdsManager().showTask.observable.deleteObserver(this);
        App.getMyAdsManager().deleteTask.observable.deleteObserver(this);
        App.getMyAdsManager().statTask.observable.deleteObserver(this);
        App.getSearchController().advertisementTask.observable.deleteObserver(this);
        App.getMyAdsManager().summaryTask.observable.deleteObserver(this);
        App.getQueryRepository().countLoader.observable.deleteObserver(this);
        App.getQueryRepository().detailsLoader.observable.deleteObserver(this);
        // clearCaches is static and cancels tasks on the shared App managers, not only the
        // requests this presenter started.
        clearCaches();
    }

    @Override
    public final void clearView() {
        // Queued successes keep piling up until the next attachView.
        this.view = null;
    }

    public final void setFilter(RubricParams rubricParams, Params params) {
        // An equal filter changes nothing and keeps the collected pages. rubricParams and params
        // must be non-null, because both are dereferenced here or in the next lines.
        if (rubricParams.equals(this.rubricParams) && params.equals(this.params)) return;
        this.rubricParams = rubricParams;
        // Stored as a new Params built from the given pairs.
        this.params = new Params(params.pairs);
        lastPage = 0;
        queryString = "";
        currentResult = null;
        // Cancels requests still running for the old filter.
        clearCaches();
    }

    public static boolean isDetailsLoading() {
        return App.getQueryRepository().detailsLoader.hasRunning();
    }

    public final void refresh(boolean clear) {
        // With clear false and a cached result, the view gets the result with no network call.
        // Otherwise page 1 is fetched with an empty query string. The cached path calls view
        // directly, so a view must be attached.
        if (!clear && currentResult != null) {
            view.showResult(currentResult);
        } else {
            loadPage(1, "");
        }
    }

    public final void loadNextPage() {
        // Example: after pages 1 and 2 are accepted, lastPage is 2, so page 3 is requested with
        // the query string taken from page 1.
        loadPage(lastPage + 1, queryString);
    }

    private void loadPage(long page, String queryString) {
        // Page 1 counts as a full load and later pages as appending. This flag is what setLoading
        // and showOffline receive.
        boolean loading = page == 1;

        if (App.getNetworkChecker().checkConnection(false)) {
            // The loading state is shown before the running check, so it also appears when the
            // request is dropped just below.
            if (view != null) view.setLoading(loading);
            // Only one summary request runs at a time. A call made while one is running is
            // dropped, not queued.
            if (App.getMyAdsManager().summaryTask.hasRunning()) return;
            this.page = page;
            // Marks that an answer to this instance's own request is expected. update clears it
            // when it accepts a page.
            pageRequested = true;
            MyAdsManager manager = App.getMyAdsManager();
            RubricParams rubricParams = this.rubricParams;
            // limit and page are added to a new Params built from the filter pairs, not to
            // this.params itself.
            Params params = new Params(this.params.pairs);
            params.addDefaultValue("limit");
            params.addLongParam("page", page);
            manager.summaryTask.execute(new MyAdsManager.SummaryCall(manager, rubricParams, params, queryString));
            return;
        }
        // No connection: nothing is requested, and an attached view learns whether the failed load
        // was for a first page.
        if (view != null) view.showOffline(loading);
    }

    public static void clearCaches() {
        App.getQueryRepository().detailsLoader.cancelAll();
        App.getMyAdsManager().statTask.cancelAll();
        App.getMyAdsManager().summaryTask.cancelAll();
    }

    @Override
    public final void update(Observable observable, Object data) {
        // Every notification is sent to error reporting first. The cast means only
        // ResultObservable instances may be observed here.
        ErrorReportUtils.reportResponseError("MyListPresenter", (RequestExecutor.ResultObservable) observable);
        if (observable instanceof QueryRepository.QueryDetailsResultLoader) {
            final TimedResult result = ((QueryRepository.QueryDetailsResultLoader) observable).result;
            // Errors are not queued: onId reaches only an attached view.
            if (result.errorCode == 0) {
                if (view != null) {
                    view.showDetails((QueryDetails) result.response);
                } else {
                    pendingActions.add(new MyListPendingAction() {
                        @Override
                        public void apply(MyListView view) {
                            view.showDetails((QueryDetails) result.response);
                        }
                    });
                }
            } else {
                if (view != null) {
                    view.onId(result.errorCode);
                }
            }
        } else if (observable instanceof MyAdsManager.SummaryLoader) {
            final TimedResult result = ((MyAdsManager.SummaryLoader) observable).result;
            if (result.errorCode == 0) {
                final ExtendedAdvGroup group = (ExtendedAdvGroup) result.response;
                // group.id is the page number. Page 1 replaces the accumulated result and supplies
                // the query string for later pages. A later page is appended, and is ignored unless
                // this instance requested it after its first page.
                if (group.id != 1 && (currentResult == null || !pageRequested || group.id != this.page)) {
                    return;
                }
                // Example: with page 3 requested after pages 1 and 2, a group with id 3 is
                // appended and lastPage becomes 3. A second group with id 3 is then dropped,
                // because pageRequested is already false.
                pageRequested = false;
                if (group.id == 1) {
                    this.currentResult = group;
                    // Page 1's description becomes the query string used by loadNextPage.
                    this.queryString = group.description;
                } else {
                    this.currentResult.items.addAll(group.items);
                }
                lastPage = group.id;
                if (view != null) {
                    // The view gets only the new page's group, not the collected currentResult.
                    // refresh(false) is what shows the collected one.
                    view.showResult(group);
                } else {
                    pendingActions.add(new MyListPendingAction() {
                        @Override
                        public void apply(MyListView view) {
                            view.showResult(group);
                        }
                    });
                }
            } else {
                if (view != null) {
                    view.onId(result.errorCode);
                }
            }
        } else if (observable instanceof MyAdsManager.ProlongLoader) {
            final TimedResult result = ((MyAdsManager.ProlongLoader) observable).result;
            if (result.errorCode == 0) {
                if (view != null) {
                    // A successful prolong only calls showEmpty. No ids are passed to the view.
                    view.showEmpty();
                } else {
                    pendingActions.add(new MyListPendingAction() {
                        @Override
                        public void apply(MyListView view) {
                            view.showEmpty();
                        }
                    });
                }
            } else {
                if (view != null) {
                    view.showLoadError(result.errorCode, result.message);
                }
            }
        } else if (observable instanceof MyAdsManager.HideLoader) {
            final TimedResult result = ((MyAdsManager.HideLoader) observable).result;
            if (result.errorCode == 0) {
                if (view != null) {
                    // The ids come from the request's RubricFilter param, not from the response.
                    view.removeIds(((RubricFilter) result.param).ids);
                } else {
                    pendingActions.add(new MyListPendingAction() {
                        @Override
                        public void apply(MyListView view) {
                            view.removeIds(((RubricFilter) result.param).ids);
                        }
                    });
                }
            } else {
                if (view != null) {
                    view.showLoadError(result.errorCode, result.message);
                }
            }
        } else if (observable instanceof MyAdsManager.ShowLoader) {
            final TimedResult result = ((MyAdsManager.ShowLoader) observable).result;
            if (result.errorCode == 0) {
                if (view != null) {
                    view.addIds(((RubricFilter) result.param).ids);
                } else {
                    pendingActions.add(new MyListPendingAction() {
                        @Override
                        public void apply(MyListView view) {
                            view.addIds(((RubricFilter) result.param).ids);
                        }
                    });
                }
            } else {
                if (view != null) {
                    view.showLoadError(result.errorCode, result.message);
                }
            }
        } else if (observable instanceof MyAdsManager.DeleteLoader) {
            final TimedResult result = ((MyAdsManager.DeleteLoader) observable).result;
            if (result.errorCode == 0) {
                if (view != null) {
                    view.hideIds(((RubricFilter) result.param).ids);
                } else {
                    pendingActions.add(new MyListPendingAction() {
                        @Override
                        public void apply(MyListView view) {
                            view.hideIds(((RubricFilter) result.param).ids);
                        }
                    });
                }
            } else {
                if (view != null) {
                    view.showLoadError(result.errorCode, result.message);
                }
            }
        } else if (observable instanceof QueryRepository.QueryNewCountLoader) {
            LoaderResult result = ((QueryRepository.QueryNewCountLoader) observable).result;
            // Count results are neither stored nor queued. With no view attached, both success and
            // failure are dropped.
            if (result.errorCode == 0) {
                if (view != null) {
                    view.showComplete();
                }
            } else {
                if (view != null) {
                    view.showFailure(result.errorCode);
                }
            }
        } else if (observable instanceof MyAdsManager.StatLoader) {
            final TimedResult result = ((MyAdsManager.StatLoader) observable).result;
            if (result.errorCode == 0) {
                if (view != null) {
                    view.showStatus((MyStatus) result.response);
                } else {
                    pendingActions.add(new MyListPendingAction() {
                        @Override
                        public void apply(MyListView view) {
                            view.showStatus((MyStatus) result.response);
                        }
                    });
                }
            } else {
                if (view != null) {
                    // Stat errors go to showError with the code only, while item-action errors go
                    // to showLoadError with the message.
                    view.showError(result.errorCode);
                }
            }
        } else if (observable instanceof SearchController.AdvertisementResult) {
            final TimedResult result = ((SearchController.AdvertisementResult) observable).result;
            // Only the error report at the top of update handles a failed advertisement load. The
            // view is not told.
            if (result.errorCode == 0) {
                if (view != null) {
                    view.showAdvertisement((Advertisement) result.response);
                } else {
                    pendingActions.add(new MyListPendingAction() {
                        @Override
                        public void apply(MyListView view) {
                            view.showAdvertisement((Advertisement) result.response);
                        }
                    });
                }
            }
        }
    }

    /**
     * A view call recorded while no view is attached and replayed in attachView.
     */
    interface MyListPendingAction {
        void apply(MyListView view);
    }

    public interface MyListView extends PresenterView {
        void showStatus(MyStatus status);

        void showFailure(long code);

        void removeIds(List<Long> ids);

        void hideIds(List<Long> ids);

        void addIds(List<Long> ids);

        void showComplete();

        void showDetails(QueryDetails response);

        void showOffline(boolean loading);

        void showAdvertisement(Advertisement advertisement);

        void showError(long code);

        void setLoading(boolean loading);

        void showResult(ExtendedAdvGroup result);

        void showPreloader();

        void showLoadError(long code, String message);

        void showEmpty();
    }
}
