/*
 * Tells a favourite-rubrics view to refresh whenever a favourite add or remove request succeeds.
 * The private constructor subscribes to both tasks and destroy() unsubscribes from them. A success
 * while no view is attached is kept as a single pending refresh, which attachView runs once.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.Observable;
import java.util.Observer;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.ui.ErrorReportUtils;

/**
 * Being typed with FavRubricsView lets attachView take the view without a cast.
 */
public final class FavRubricsPresenter implements Observer, Presenter<FavRubricsPresenter.FavRubricsView> {

    private static PresenterFactory<FavRubricsPresenter> factory;

    private FavRubricsView view;


    @Override
    public void attachView(FavRubricsView view) {
        this.view = view;
        // Several successes while detached collapse into this one action, because each overwrites
        // pendingView. Clearing it after it runs stops a reattach from refreshing again.
        if (pendingView != null) {
            pendingView.perform(this.view);
            pendingView = null;
        }
    }

    @Override
    public void clearView() {
        this.view = null;
    }

    //region Factory

    public static PresenterFactory<FavRubricsPresenter> getFactory() {
        if (factory == null) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public Presenter create() {
                    return new FavRubricsPresenter();
                }
            };
        }
        return factory;
    }

    //endregion

    //region Views

    private FavRubricsAction pendingView;

    interface FavRubricsAction {
        void perform(FavRubricsView view);
    }

    public interface FavRubricsView extends PresenterView {

        void refresh();

    }

    //endregion

    //region Constructor

    private FavRubricsPresenter() {
        App.getMyAdsManager().removeFavTask.observable.addObserver(this);
        App.getMyAdsManager().addFavTask.observable.addObserver(this);
    }


    @Override
    public void destroy() {
        App.getMyAdsManager().removeFavTask.observable.deleteObserver(this);
        App.getMyAdsManager().addFavTask.observable.deleteObserver(this);
    }

    //endregion

    //region Update

    @Override
    public void update(Observable observable, Object data) {

        // The cast requires every observed source to be a ResultObservable.
        ErrorReportUtils.reportResponseError("FavRubricsPresenter",
                (RequestExecutor.ResultObservable) observable);

        // A failed request is only reported and does not trigger a refresh.
        if (observable != null && ((RequestExecutor.ResultObservable) observable).result.errorCode == 0) {
            // загружено
            if (view != null) {
                view.refresh();
            } else {
                pendingView = new FavRubricsAction() {
                    @Override
                    public void perform(FavRubricsView view) {
                        view.refresh();
                    }
                };
            }

        }

    }

    //endregion

}
