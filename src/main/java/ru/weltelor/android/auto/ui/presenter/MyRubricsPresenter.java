/*
 * Tells the attached MyRubricsView to reload rubrics whenever a delete, show, hide or prolong task
 * on MyAdsManager succeeds. The constructor subscribes to those four observables, and destroy
 * removes the same four. While no view is attached, at most one pending reload is kept. Further
 * successes overwrite it, so several results become a single reload on attachView.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.Observable;
import java.util.Observer;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.ui.ErrorReportUtils;

public final class MyRubricsPresenter implements Observer, Presenter<MyRubricsPresenter.MyRubricsView> {
    private static PresenterFactory<MyRubricsPresenter> factory;
    private MyRubricsView view;
    /**
     * Holds one deferred reload. A second success while detached replaces it rather than adding
     * another.
     */
    private MyRubricsPendingAction pendingAction;

    @Override
    public final void attachView(MyRubricsView view) {
        this.view = view;
        if (pendingAction != null) {
            pendingAction.apply(this.view);
            // Cleared after use, so a detached period leads to at most one reload.
            pendingAction = null;
        }
    }

    public static PresenterFactory<MyRubricsPresenter> getFactory() {
        if (factory == null) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public final Presenter create() {
                    return new MyRubricsPresenter();
                }
            };
        }
        return factory;
    }

    /**
     * Private, so instances come only from the factory.
     */
    private MyRubricsPresenter() {
        App.getMyAdsManager().deleteTask.observable.addObserver(this);
        App.getMyAdsManager().showTask.observable.addObserver(this);
        App.getMyAdsManager().hideTask.observable.addObserver(this);
        App.getMyAdsManager().prolongTask.observable.addObserver(this);
    }

    @Override
    public final void destroy() {
        App.getMyAdsManager().deleteTask.observable.deleteObserver(this);
        App.getMyAdsManager().showTask.observable.deleteObserver(this);
        App.getMyAdsManager().hideTask.observable.deleteObserver(this);
        App.getMyAdsManager().prolongTask.observable.deleteObserver(this);
    }

    @Override
    public final void clearView() {
        this.view = null;
    }

    @Override
    public final void update(Observable observable, Object data) {
        // The cast means only ResultObservable instances may be observed here.
        ErrorReportUtils.reportResponseError("MyRubricsPresenter", (RequestExecutor.ResultObservable) observable);
        // Failures are only reported and the view is not told. Any successful result from the four
        // tasks leads to the same reload, whatever the task was.
        if (observable != null && ((RequestExecutor.ResultObservable) observable).result.errorCode == 0) {
            if (view != null) {
                view.reloadRubrics();
            } else {
                pendingAction = new MyRubricsPendingAction() {
                    @Override
                    public void apply(MyRubricsView view) {
                        view.reloadRubrics();
                    }
                };
            }
        }
    }

    interface MyRubricsPendingAction {
        void apply(MyRubricsView view);
    }

    public interface MyRubricsView extends PresenterView {
        void reloadRubrics();
    }
}
