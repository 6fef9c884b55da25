package ru.weltelor.android.auto.ui.presenter;

import rx.SingleSubscriber;

public final class SubscriptionPresenter$2 extends SingleSubscriber {
    final SubscriptionPresenter presenter;

    public SubscriptionPresenter$2(SubscriptionPresenter subscriptionPresenter) {
        this.presenter = subscriptionPresenter;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Set even while no view is attached, so a later view can read it. Errors reach only an
        // attached view and are otherwise lost.
        this.presenter.loaded = true;
        if (this.presenter.view != null) {
            this.presenter.view.showContent();
        }
    }

    @Override
    public final void onError(Throwable th) {
        if (this.presenter.view != null) {
            this.presenter.view.showError(th);
        }
    }
}
