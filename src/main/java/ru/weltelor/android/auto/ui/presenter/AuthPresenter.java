package ru.weltelor.android.auto.ui.presenter;

import ru.weltelor.android.auto.App;

/**
 * Holds a subscription. destroy() ends it only while it is active and then cancels its requests.
 */
public final class AuthPresenter implements Presenter {

    public static PresenterFactory<AuthPresenter> factory;
    public AuthView view;
    public rx.Subscription subscription;

    // Used by the factory class, which cannot reach the private constructor
    AuthPresenter(byte unused) {
        this();
    }

    private AuthPresenter() {
    }

    @Override
    public void attachView(View2 view) {
        this.view = (AuthView) view;
        // A view that attaches while the subscription is active gets showSuccess.
        if (hasActiveSubscription()) {
            this.view.showSuccess();
        }
    }

    @Override
    public void destroy() {
        if (hasActiveSubscription()) {
            subscription.unsubscribe();
            new AuthPresenter$3(this).call();
        }
    }

    @Override
    public void clearView() {
        view = null;
    }

    public boolean hasActiveSubscription() {
        // False when no subscription has been set.
        return null != subscription && !subscription.isUnsubscribed();
    }

    public interface AuthView extends View2 {
        void showError(Throwable throwable);

        void showSuccess2();
    }
}
