/*
 * Keeps a SavedQueriesView in step with saved-query changes. It observes four QueryRepository
 * loaders and an RxBus Flag stream and asks the view to reload after each success. The static
 * deleteQueries and updateSubscriptions start work on the lastDate and save loaders, and the
 * results come back through update. While detached, only one pending reload is kept. A last-date
 * error reaches an attached view through showError, while other errors are only reported. destroy
 * removes the four observers and ends the bus subscription.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.bus.Flag;
import ru.weltelor.android.auto.api.auto.bus.RxBus;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.queries.DeleteQueriesCallable;
import ru.weltelor.android.auto.app.queries.QueryRepository;
import ru.weltelor.android.auto.app.queries.RemoveQueriesTask;
import ru.weltelor.android.auto.ui.ErrorReportUtils;
import ru.weltelor.android.utils.library.loader.LoaderResult;
import rx.Subscription;
import rx.functions.Action1;

public final class SavedQueriesPresenter implements Observer, Presenter<SavedQueriesPresenter.SavedQueriesView> {
    private static PresenterFactory<SavedQueriesPresenter> factory;
    private SavedQueriesView view;
    /**
     * Kept so that destroy can unsubscribe from the bus.
     */
    private Subscription subscription;
    private SavedQueriesPendingAction pendingAction;

    @Override
    public final void attachView(SavedQueriesView view) {
        this.view = view;
        if (pendingAction != null) {
            pendingAction.apply(this.view);
            pendingAction = null;
        }
    }

    public static PresenterFactory<SavedQueriesPresenter> getFactory() {
        if (factory == null) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public final Presenter create() {
                    return new SavedQueriesPresenter();
                }
            };
        }
        return factory;
    }

    private SavedQueriesPresenter() {
        App.getQueryRepository().lastDateLoader.observable.addObserver(this);
        App.getQueryRepository().countLoader.observable.addObserver(this);
        App.getQueryRepository().deleteLoader.observable.addObserver(this);
        App.getQueryRepository().saveLoader.observable.addObserver(this);
        subscription = RxBus.getInstance().subscribe(Flag.class, new Action1() {
            @Override
            public final void call(Object event) {
                // Only a true Flag reloads, and only an attached view. It is not queued while
                // detached.
                if (((Flag) event).value) {
                    if (view != null) {
                        view.reload();
                    }
                }
            }
        });
    }

    @Override
    public final void destroy() {
        App.getQueryRepository().lastDateLoader.observable.deleteObserver(this);
        App.getQueryRepository().countLoader.observable.deleteObserver(this);
        App.getQueryRepository().deleteLoader.observable.deleteObserver(this);
        App.getQueryRepository().saveLoader.observable.deleteObserver(this);
        // subscription is set in the constructor, so it is non-null here.
        subscription.unsubscribe();
    }

    @Override
    public final void clearView() {
        this.view = null;
    }

    public static void deleteQueries(List<Long> ids) {
        // Returns at once. The outcome arrives later through the observers of lastDateLoader.
        QueryRepository queries = App.getQueryRepository();
        queries.lastDateLoader.execute(new DeleteQueriesCallable(queries, ids));
    }

    public static void updateSubscriptions(List<Integer> ids) {
        // Uses saveLoader, which this presenter also observes, so a successful run leads to a
        // reload.
        QueryRepository queries = App.getQueryRepository();
        queries.saveLoader.execute(new RemoveQueriesTask(queries, ids));
    }

    @Override
    public final void update(Observable observable, Object data) {
        // The cast means only ResultObservable instances may be observed here.
        ErrorReportUtils.reportResponseError("SavedQueriesPresenter", (RequestExecutor.ResultObservable) observable);
        if (observable instanceof QueryRepository.QueryLastDateLoader) {
            LoaderResult timed = ((QueryRepository.QueryLastDateLoader) observable).result;
            if (timed.errorCode == 0) {
                if (view != null) {
                    view.reload();
                } else {
                    // Overwrites any earlier pending reload, since one reload covers all of them.
                    pendingAction = new SavedQueriesPendingAction() {
                        @Override
                        public void apply(SavedQueriesView view) {
                            view.reload();
                        }
                    };
                }
            } else {
                if (view != null) {
                    view.showError(timed.errorCode);
                }
            }
        } else if (observable != null && ((RequestExecutor.ResultObservable) observable).result.errorCode == 0) {
            if (view != null) {
                view.reload();
            } else {
                // Same single-slot rule: the newest pending reload replaces any earlier one.
                pendingAction = new SavedQueriesPendingAction() {
                    @Override
                    public void apply(SavedQueriesView view) {
                        view.reload();
                    }
                };
            }
        }
    }

    interface SavedQueriesPendingAction {
        void apply(SavedQueriesView view);
    }

    public interface SavedQueriesView extends PresenterView {
        void showError(long error);

        void reload();
    }
}
