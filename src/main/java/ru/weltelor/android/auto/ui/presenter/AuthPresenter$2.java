package ru.weltelor.android.auto.ui.presenter;

import rx.SingleSubscriber;

/**
 * Relays a response or an error to the presenter's current view. Outcomes that arrive with no view
 * attached are lost.
 */
public final class AuthPresenter$2 extends SingleSubscriber {

    private final AuthPresenter presenter;

    public AuthPresenter$2(AuthPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object response) {
        if (null != presenter.view) {
            presenter.view.showSuccess2();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (null != presenter.view) {
            presenter.view.showError(e);
        }
    }
}
