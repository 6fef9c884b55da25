package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

/**
 * Keeps its subscription and loaded flag while the view detaches and attaches again.
 */
public final class SubscriptionPresenter implements Presenter {

    public static PresenterFactory<SubscriptionPresenter> factory = new PresenterFactory() {
        @NonNull
        @Override
        public Presenter create() {
            return new SubscriptionPresenter();
        }
    };

    public rx.i subscription;
    public boolean loaded;
    public SubscriptionView view;

    @Override
    public final void attachView(View2 newView) {
        view = (SubscriptionView) newView;
    }

    private SubscriptionPresenter() {
    }

    @Override
    public final void destroy() {
        // The reference is dropped even when the subscription is not active, so isActive is false
        // afterwards.
        if (isActive()) {
            subscription.p_();
        }
        subscription = null;
    }

    @Override
    public final void clearView() {
        view = null;
    }

    public final boolean isActive() {
        return subscription != null && !subscription.b();
    }

    public interface SubscriptionView extends View2 {
        void showError(Throwable e);

        void showContent();
    }
}
