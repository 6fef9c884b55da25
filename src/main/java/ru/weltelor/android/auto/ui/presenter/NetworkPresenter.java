/*
 * Lets a screen follow the terms-of-use load. update() sends onSuccess for result code 0 and onId
 * with the code otherwise, dropping events while no view is attached. isConnected() reads the
 * loading state without needing an instance.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import java.util.Observable;
import java.util.Observer;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.utils.library.mcc.app.InfoManager;

/**
 * Relays terms-of-use notifier events to a NetworkView. It registers as an observer on
 * construction, so destroy() must run to unregister it.
 */
public final class NetworkPresenter implements Observer, Presenter {

    /**
     * Built once lazily, yet every create() call still makes a new presenter that registers its
     * own observer.
     */
    private static PresenterFactory<NetworkPresenter> factory;
    public NetworkView view;

    private NetworkPresenter() {
        App.getInfoManager().getTermsNotifier().addObserver(this);
    }

    @Override
    public void attachView(PresenterView view) {
        this.view = (NetworkView) view;
    }

    public static PresenterFactory<NetworkPresenter> getFactory() {
        if (null == factory) {
            factory = new PresenterFactory() {
                @NonNull
                @Override
                public Presenter create() {
                    return new NetworkPresenter();
                }
            };
        }
        return factory;
    }

    @Override
    public void destroy() {
        App.getInfoManager().getTermsNotifier().deleteObserver(this);
    }

    @Override
    public void clearView() {
        view = null;
    }

    /**
     * Returns whether the terms of use are still loading, not a connectivity check, so a
     * reattached view can tell whether a result is still due.
     */
    public static boolean isConnected() {
        return App.getInfoManager().isLoadingTermsOfUse();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof InfoManager.TermsNotifier) {
            // Only reached for TermsNotifier events, whose data this cast requires to be a
            // TermsResult.
            InfoManager.TermsResult result = (InfoManager.TermsResult) data;
            if (result.resultCode == 0) {
                if (null != view) {
                    view.onSuccess();
                }
            } else {
                if (null != view) {
                    view.onId(result.resultCode);
                }
            }
        }
    }

    public interface NetworkView extends PresenterView {
        void onSuccess();
    }
}
