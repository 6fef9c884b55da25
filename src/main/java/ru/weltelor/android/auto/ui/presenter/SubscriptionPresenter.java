/*
 * Loads the user's profile with RxJava, one load at a time, tracked through the current
 * Subscription. The callable runs on the io scheduler with the stored auth token, ProfileSaver
 * stores the profile on that same thread, and ProfileSubscriber receives the outcome on the main
 * thread. isActive checks whether the subscription exists and is not yet unsubscribed; load and
 * destroy both rely on it. The subscriber reads presenter.view at delivery time, so a result that
 * arrives while detached is not shown later, though loaded stays set.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.utils.library.authorization.session.AuthManager;
import ru.weltelor.android.utils.library.authorization.session.ProfileCallable;
import ru.weltelor.android.utils.library.authorization.session.ProfileSaver;
import rx.android.schedulers.AndroidSchedulers;
import rx.Single;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

public final class SubscriptionPresenter implements Presenter {

    /**
     * Created eagerly when the class loads; each create call builds a new presenter.
     */
    public static PresenterFactory<SubscriptionPresenter> factory = new PresenterFactory() {
        @NonNull
        @Override
        public Presenter create() {
            return new SubscriptionPresenter();
        }
    };

    public rx.Subscription subscription;
    /**
     * Set to true only in ProfileSubscriber.onSuccess and never reset in this class.
     */
    public boolean loaded;
    public SubscriptionView view;

    @Override
    public final void attachView(PresenterView newView) {
        view = (SubscriptionView) newView;
    }

    private SubscriptionPresenter() {
    }

    @Override
    public final void destroy() {
        // Unsubscribes only a live subscription, then clears the field so a later load starts a
        // new one.
        if (isActive()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    @Override
    public final void clearView() {
        view = null;
    }

    public final boolean isActive() {
        return subscription != null && !subscription.isUnsubscribed();
    }

    /**
     * Loads the signed-in user's profile into the session store, unless a load is running. The
     * view gets showContent or showError.
     */
    public final void load() {
        if (!isActive()) {
            AuthManager manager = App.getAuthManager();
            // The token is read from the store when load is called; because observeOn comes after
            // doOnSuccess, saving happens on the io thread before delivery moves to the main
            // thread.
            subscription = Single.fromCallable(new ProfileCallable(manager, manager.store.getAuthData().token))
                    .doOnSuccess(new ProfileSaver(manager))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ProfileSubscriber(this));
        }
    }

    public interface SubscriptionView extends PresenterView {
        void showError(Throwable e);

        void showContent();
    }

    /**
     * Static class with an explicit presenter reference; errors go to the view only and leave
     * loaded unchanged.
     */
    public static final class ProfileSubscriber extends SingleSubscriber {
        final SubscriptionPresenter presenter;

        public ProfileSubscriber(SubscriptionPresenter subscriptionPresenter) {
            this.presenter = subscriptionPresenter;
        }

        @Override
        public final void onSuccess(Object obj) {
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

    /**
     * Cancels the auth API's requests carrying the profile tag; it touches no presenter state.
     */
    public static final class CancelProfileAction implements rx.functions.Action0 {
        final SubscriptionPresenter presenter;

        public CancelProfileAction(SubscriptionPresenter subscriptionPresenter) {
            this.presenter = subscriptionPresenter;
        }

        @Override
        public final void call() {
            App.getAuthManager().api.cancelRequests((Object) "Passport_Profile");
        }
    }
}
