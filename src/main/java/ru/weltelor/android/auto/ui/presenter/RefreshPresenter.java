/*
 * Tells a RefreshView each time the services loader's observable fires, ignoring the payload. The
 * observer is added in the constructor and removed in destroy(), and a notification arriving with
 * no view attached is lost. isAvailable() reports whether the services are still loading.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.Observable;
import java.util.Observer;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.utils.library.mcc.app.ServicesLoader;

public final class RefreshPresenter implements Observer, Presenter {

    private static PresenterFactory<RefreshPresenter> factory;
    public RefreshView view;

    private RefreshPresenter() {
        App.getServicesProvider().getObservable().addObserver(this);
    }

    @Override
    public void attachView(PresenterView view) {
        this.view = (RefreshView) view;
    }

    public static PresenterFactory<RefreshPresenter> getFactory() {
        if (null == factory) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public Presenter create() {
                    return new RefreshPresenter();
                }
            };
        }
        return factory;
    }

    @Override
    public void destroy() {
        App.getServicesProvider().getObservable().deleteObserver(this);
    }

    @Override
    public void clearView() {
        view = null;
    }

    /**
     * True while services are loading, so a view attached during a load can expect a later
     * onChange().
     */
    public static boolean isAvailable() {
        return App.getServicesProvider().isLoading();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ServicesLoader.ServicesObservable) {
            if (null != view) {
                view.onChange();
            }
        }
    }

    public interface RefreshView extends PresenterView {
        void onChange();
    }
}
