/*
 * Relays completions of the search controller's clear and save tasks to a SearchView. The
 * presenter observes both task observables from construction until destroy. The static search and
 * fetchByIds methods start work on the shared controller without needing an instance. A completion
 * with a zero error code triggers showResults, directly or through one stored action applied at
 * the next attach; non-zero results produce no view call.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.search.SearchController;
import ru.weltelor.android.auto.model.objects.TempQuery;

public final class SearchPresenter implements Observer, Presenter {

    private SearchView view;
    private static PresenterFactory<SearchPresenter> factory;
    /**
     * A single slot rather than a queue: further successes while detached overwrite it, which is
     * harmless because every stored action calls the same showResults.
     */
    private SearchAction pendingView;

    interface SearchAction {
        void apply(SearchView v);
    }

    @Override
    public final void attachView(PresenterView newView) {
        // The cast throws ClassCastException if a view of another type is passed in.
        view = (SearchView) newView;
        if (pendingView != null) {
            pendingView.apply(view);
            pendingView = null;
        }
    }

    public static PresenterFactory<SearchPresenter> getFactory() {
        if (factory == null) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public Presenter create() {
                    return new SearchPresenter();
                }
            };
        }
        return factory;
    }

    /**
     * Observes both tasks for the presenter's lifetime; destroy removes exactly these two
     * registrations.
     */
    private SearchPresenter() {
        App.getSearchController().clearTask.observable.addObserver(this);
        App.getSearchController().saveTask.observable.addObserver(this);
    }

    @Override
    public final void destroy() {
        App.getSearchController().clearTask.observable.deleteObserver(this);
        App.getSearchController().saveTask.observable.deleteObserver(this);
    }

    @Override
    public final void clearView() {
        view = null;
    }

    /**
     * Forwards the query's three parameter groups to the shared controller.
     */
    public static void search(final TempQuery tempQuery) {
        App.getSearchController().search(tempQuery.rubricParams, tempQuery.params, tempQuery.descParams);
    }

    public static void fetchByIds(List<Integer> ids) {
        final SearchController controller = App.getSearchController();
        // Runs the removal call on clearTask, so its completion comes back to update through the
        // clearTask observable registered in the constructor.
        controller.clearTask.execute(new SearchController.RemoveQueriesCall(controller, ids));
    }

    @Override
    public final void update(Observable observable, Object o) {
        // Any non-null observable is cast to ResultObservable, which matches the two task
        // observables registered here; only error code zero counts as success.
        if (observable != null) {
            final RequestExecutor.ResultObservable event = (RequestExecutor.ResultObservable) observable;
            if (event.result.errorCode == 0) {
                if (view != null) {
                    view.showResults();
                } else {
                    pendingView = new SearchAction() {
                        @Override
                        public void apply(SearchView v) {
                            v.showResults();
                        }
                    };
                }
            }
        }
    }

    public interface SearchView extends PresenterView {

        void showResults();
    }
}
