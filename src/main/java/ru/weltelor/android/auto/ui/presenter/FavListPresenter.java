/*
 * Drives a paged favourites list. setParams fixes the rubric and request parameters, reload and
 * loadNextPage start page requests on the shared rubricSummaryTask, and update() merges each
 * accepted page into a cached first-page result. The presenter also listens to the favourite add
 * and remove, flag, query-details and new-count loaders and turns their results into list updates.
 * Most successful results that arrive with no view attached are queued as FavListAction objects
 * and replayed by attachView, while errors reach only an attached view. destroy() undoes the
 * constructor's observer registrations and cancels the summary and details loads.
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
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;
import ru.weltelor.android.auto.model.objects.IdName;
import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.auto.model.objects.RubricFilter;
import ru.weltelor.android.auto.ui.ErrorReportUtils;
import ru.weltelor.android.utils.library.result.Result;

public final class FavListPresenter implements Observer, Presenter {

    private static PresenterFactory<FavListPresenter> factory;
    /**
     * setParams compares this and params with equals to decide whether the cached paging state
     * must be dropped.
     */
    private RubricParams rubricParams;
    private Params params;

    /**
     * Page 1 of the current list. The items of later pages are appended to it, so it holds every
     * loaded item and lets reload(false) redraw the list without a request.
     */
    private ExtendedAdvGroup firstPageResult;

    public FavListView view;

    /**
     * Highest page accepted so far. It is 0 when no page has been accepted, so loadNextPage then
     * requests page 1.
     */
    private long lastPage = 0;
    /**
     * Page number of the latest request this instance started. update() compares it with the
     * response id to accept a page, and attachView uses it to choose showLoading(true) for page 1.
     */
    private long currentPage;
    /**
     * True while the summary request started by this instance has not yet answered.
     */
    private boolean pageRequested;
    /**
     * Taken from the description of the first page's response and sent with every later page
     * request.
     */
    private String query = "";


    @Override
    public void attachView(PresenterView view) {
        this.view = (FavListView) view;
        while (!pendingActions.isEmpty()) {
            pendingActions.poll().perform(this.view);
        }
        // isLoading checks the shared task, so the loading state is restored even for a request
        // this instance did not start.
        if (isLoading()) {
            this.view.showLoading(currentPage == 1);
        }
    }

    @Override
    public void clearView() {
        this.view = null;
    }

    //region Factory

    public static PresenterFactory<FavListPresenter> getFactory() {
        if (factory == null) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public Presenter create() {
                    return new FavListPresenter();
                }
            };
        }
        return factory;
    }

    //endregion

    //region Views

    private Queue<FavListAction> pendingActions = new LinkedList<>();

    interface FavListAction {
        void perform(FavListView view);
    }

    public interface FavListView extends PresenterView {

        void showError(long traceId, String message);

        void removeItems(List<Long> ids);

        void showDetails(QueryDetails details);

        void showRubric(IdName item);

        void showPage(ExtendedAdvGroup result);

        void showLoading(boolean atTop);

        void showNewCountError(long errorCode);

        void showAuthRequired(boolean atTop);

        void removeItem(long id);

        void clearList();

        void showNewCount();
    }

    //endregion

    //region Constructor

    public FavListPresenter() {
        App.getMyAdsManager().addFavTask.observable.addObserver(this);
        App.getMyAdsManager().removeFavTask.observable.addObserver(this);
        App.getMyAdsManager().flagTask.observable.addObserver(this);
        App.getMyAdsManager().rubricSummaryTask.observable.addObserver(this);
        App.getQueryRepository().countLoader.observable.addObserver(this);
        App.getQueryRepository().detailsLoader.observable.addObserver(this);
    }


    @Override
    public void destroy() {
        App.getMyAdsManager().addFavTask.observable.deleteObserver(this);
        App.getMyAdsManager().removeFavTask.observable.deleteObserver(this);
        App.getMyAdsManager().flagTask.observable.deleteObserver(this);
        App.getMyAdsManager().rubricSummaryTask.observable.deleteObserver(this);
        App.getQueryRepository().countLoader.observable.deleteObserver(this);
        App.getQueryRepository().detailsLoader.observable.deleteObserver(this);
        resetCache();
    }

    //endregion

    //region Params

    public void setParams(RubricParams rubricParams, Params params) {
        // rubricParams must be non-null, because equals is called on it. A change in either object
        // restarts paging: the cached page, page counter and query are cleared, and the running
        // summary and details loads are cancelled.
        if (!rubricParams.equals(this.rubricParams) || !params.equals(this.params)) {
            this.lastPage = 0;
            this.query = "";
            this.firstPageResult = null;
            this.rubricParams = rubricParams;
            // Stores a new Params built from the given pairs rather than the caller's object.
            this.params = new Params(params.pairs);
            resetCache();
        }
    }

    //endregion

    //region Loading

    public static boolean hasCachedFavorites() {
        // Reports whether the query-details loader has a running request.
        return App.getQueryRepository().detailsLoader.hasRunning();
    }

    public void reload(boolean forced) {
        // With a cached first page and no force, the stored list of all pages loaded so far is
        // shown at once. view is dereferenced here without a null check, so it must be attached.
        // Otherwise the list restarts from page 1 with an empty query.
        if (!forced && firstPageResult != null) {
            view.showPage(firstPageResult);
        } else {
            loadPage(1, "");
        }
    }

    public void loadNextPage() {
        // Example: after pages 1 and 2 were accepted, lastPage is 2, so page 3 is requested with
        // the query stored from page 1.
        loadPage(lastPage + 1, query);
    }

    private void loadPage(long pageNumber, String query) {
        boolean atTop = pageNumber == 1;
        // With no connection, the view gets showAuthRequired and no request starts.
        if (App.getNetworkChecker().checkConnection(false)) {
            if (view != null) {
                view.showLoading(atTop);
            }
            // Only one summary request runs on the shared task at a time. If one is already
            // running, this call only shows the loading state and drops the page, so currentPage
            // keeps the number of the running request.
            if (!App.getMyAdsManager().rubricSummaryTask.hasRunning()) {
                currentPage = pageNumber;
                pageRequested = true;
                MyAdsManager adsManager = App.getMyAdsManager();
                RubricParams pageRubricParams = rubricParams;
                // The request uses a new Params without "limit" and with "page" set to the page
                // number, which leaves the stored params unchanged.
                Params pageParams = new Params(params.pairs);
                pageParams.remove("limit");
                pageParams.addLongParam("page", pageNumber);
                adsManager.rubricSummaryTask.executeWithParams(
                        new MyAdsManager.FavsSummaryCall(adsManager, pageRubricParams, pageParams, query), pageRubricParams);
            }
        } else {
            if (view != null) {
                view.showAuthRequired(atTop);
            }
        }
    }

    public static boolean isLoading() {
        return App.getMyAdsManager().rubricSummaryTask.hasRunning();
    }

    /**
     * Called by destroy() and by setParams when the parameters change.
     */
    public static void resetCache() {
        App.getMyAdsManager().rubricSummaryTask.cancelAll();
        App.getQueryRepository().detailsLoader.cancelAll();
    }

    //endregion

    //region Update

    @Override
    @SuppressWarnings("unchecked")
    public void update(Observable observable, Object data) {

        // Every notification is cast to ResultObservable for error reporting, so a source
        // registered in the constructor that is not a ResultObservable would throw
        // ClassCastException here.
        ErrorReportUtils.reportResponseError("FavListPresenter",
                (RequestExecutor.ResultObservable) observable);

        if (observable instanceof QueryRepository.QueryDetailsResultLoader) {
            // скачаны значения поиска
            final QueryRepository.QueryDetailsResultLoader loader
                    = (QueryRepository.QueryDetailsResultLoader) observable;
            final TimedResult<Void, QueryDetails> result = loader.result;

            // On failure the error code goes to onId only if a view is attached; it is not queued.
            if (result.errorCode == 0) { // скачано успешно
                if (view != null) {
                    view.showDetails(result.response);
                } else {
                    pendingActions.add(new FavListAction() {
                        @Override
                        public void perform(FavListView view) {
                            view.showDetails(result.response);
                        }
                    });
                }
            } else { // ошибка
                if (view != null) {
                    view.onId(result.errorCode);
                }
            }


        } else if (observable instanceof MyAdsManager.RubricSummaryLoader) {
            // загружена страница объявлений
            final MyAdsManager.RubricSummaryLoader loader =
                    (MyAdsManager.RubricSummaryLoader) observable;
            final TimedResult<?, ExtendedAdvGroup> result = loader.result;

            if (result.errorCode == 0) { // загрузка успешна
                final ExtendedAdvGroup res = result.response;
                // The response id is the page number. Page 1 starts a new list and stores the
                // query for the following pages; other pages are appended to the cached first
                // page and are ignored unless this instance requested them after its first page.
                if (res.id != 1 && (firstPageResult == null || !pageRequested || res.id != currentPage)) {
                    return;
                }
                pageRequested = false;
                if (res.id == 1) {
                    // первая страница
                    firstPageResult = res;
                    this.query = res.description;
                } else {
                    // Appending changes the cached first-page object itself, which is what
                    // reload(false) later shows. The view, however, receives only the new page
                    // through showPage(res).
                    firstPageResult.items.addAll(res.items);
                }
                // Recorded so that the next loadNextPage asks for the page after this one.
                lastPage = res.id;

                if (view != null) {
                    view.showPage(res);
                } else {
                    pendingActions.add(new FavListAction() {
                        @Override
                        public void perform(FavListView view) {
                            view.showPage(res);
                        }
                    });
                }

            } else { // ошибка
                if (view != null) {
                    view.onId(result.errorCode);
                }
            }


        } else if (observable instanceof QueryRepository.QueryNewCountLoader) {
            // скачаны новые объявления
            final QueryRepository.QueryNewCountLoader loader =
                    (QueryRepository.QueryNewCountLoader) observable;
            final Result result = loader.result;
            if (result.errorCode == 0) {
                // получено число (в т.ч. 0 или >0) новых объявлений для поиска
                if (view != null) {
                    // The count itself is not passed on: zero and non-zero results both call
                    // showNewCount, and nothing is queued while no view is attached.
                    view.showNewCount();
                }
            } else {
                // не удалось скачать новые объявления: показываем предупреждение
                if (view != null) {
                    view.showNewCountError(result.errorCode);
                }
            }


        } else if (observable instanceof MyAdsManager.FavsAddLoader) {
            // объявления добавлены в избранное
            final MyAdsManager.FavsAddLoader loader = (MyAdsManager.FavsAddLoader) observable;
            final TimedResult<RubricFilter, ?> result = loader.result;
            // Only a successful add of a single id is handled, and that id is removed from the
            // list; adds of several ids are ignored.
            if (result.errorCode == 0 && result.param.ids.size() == 1) {
                if (view != null) {
                    view.removeItem(result.param.ids.get(0));
                } else {
                    pendingActions.add(new FavListAction() {
                        @Override
                        public void perform(FavListView view) {
                            view.removeItem(result.param.ids.get(0));
                        }
                    });
                }
            }

        } else if (observable instanceof MyAdsManager.FavsRemoveLoader) {
            // объявления удалены из избранного
            final MyAdsManager.FavsRemoveLoader loader = (MyAdsManager.FavsRemoveLoader) observable;
            final TimedResult<RubricFilter, ?> result = loader.result;
            // Every id of a successful removal is passed to the view, with no check here against
            // the listed items.
            if (result.errorCode == 0) {
                // исключим выбранные объявления из списка
                if (view != null) {
                    view.removeItems(result.param.ids);
                } else {
                    pendingActions.add(new FavListAction() {
                        @Override
                        public void perform(FavListView view) {
                            view.removeItems(result.param.ids);
                        }
                    });
                }
            } else {
                if (view != null) {
                    view.showError(result.errorCode, result.message);
                }
            }

        } else if (observable instanceof MyAdsManager.FlagLoader) {
            // флаг обновлен
            final MyAdsManager.FlagLoader flag = (MyAdsManager.FlagLoader) observable;
            final TimedResult<IdName, ?> result = flag.result;
            // Any successful flag update, whatever its id, sends its IdName to showRubric;
            // failures are ignored.
            if (result.errorCode == 0) {
                if (view != null) {
                    view.showRubric(result.param);
                } else {
                    pendingActions.add(new FavListAction() {
                        @Override
                        public void perform(FavListView view) {
                            view.showRubric(result.param);
                        }
                    });
                }
            }
        }

    }

    //endregion

}
