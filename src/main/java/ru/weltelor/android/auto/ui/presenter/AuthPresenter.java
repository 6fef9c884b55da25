/*
 * Tracks one sign-in subscription on behalf of an AuthView. SignInSubscriber passes the single
 * result to whichever view is attached when it arrives, and CancelAction drops the tagged network
 * requests.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import ru.weltelor.android.auto.App;

import rx.SingleSubscriber;

/**
 * Holds a subscription. destroy() ends it only while it is active and then cancels its requests.
 */
public final class AuthPresenter implements Presenter {

    public static PresenterFactory<AuthPresenter> factory;
    public AuthView view;
    /**
     * Assigned from outside this class; hasActiveSubscription() treats a null subscription and an
     * unsubscribed one alike.
     */
    public rx.Subscription subscription;

    private AuthPresenter() {
    }

    @Override
    public void attachView(PresenterView view) {
        this.view = (AuthView) view;
        // A view attached while the subscription is still active is sent showSuccess straight
        // away.
        if (hasActiveSubscription()) {
            this.view.showSuccess();
        }
    }

    @Override
    public void destroy() {
        // Unsubscribing comes before the requests are cancelled. When no subscription is active,
        // neither step runs and no request is cancelled.
        if (hasActiveSubscription()) {
            subscription.unsubscribe();
            new CancelAction(this).call();
        }
    }

    @Override
    public void clearView() {
        view = null;
    }

    public boolean hasActiveSubscription() {
        return null != subscription && !subscription.isUnsubscribed();
    }

    public interface AuthView extends PresenterView {
        void showError(Throwable throwable);

        void showSignedIn();
    }

    /**
     * Builds AuthPresenter through its private constructor.
     */
    public static final class Factory implements PresenterFactory {

        @NonNull
        @Override
        public Presenter create() {
            return new AuthPresenter();
        }
    }

    /**
     * Reads presenter.view only when the callback fires, so a result arriving while no view is
     * attached is dropped, not queued.
     */
    public static final class SignInSubscriber extends SingleSubscriber {

        private final AuthPresenter presenter;

        public SignInSubscriber(AuthPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onSuccess(Object response) {
            if (null != presenter.view) {
                presenter.view.showSignedIn();
            }
        }

        @Override
        public void onError(Throwable e) {
            if (null != presenter.view) {
                presenter.view.showError(e);
            }
        }
    }

    public static final class CancelAction implements rx.functions.Action0 {

        private final AuthPresenter presenter;

        public CancelAction(AuthPresenter presenter) {
            this.presenter = presenter;
        }

        /**
         * Cancels the sign-in and profile requests by their tags.
         */
        @Override
        public void call() {
            App.getAuthManager().api.cancelRequests((Object) "Signin_Auth");
            App.getAuthManager().api.cancelRequests((Object) "Passport_Profile");
        }
    }
}
