/*
 * Builds three single-request executors over one GuestStore, each wrapping its own empty
 * ResultObservable subclass instance. RegisterCall is a callable that registers one guest id in
 * the store of the GuestLoaders it was given and yields null. It reaches the store through that
 * outer reference, since it is a static nested class.
 */
package ru.weltelor.android.auto.app.guests;

import ru.weltelor.android.auto.app.NullCallable;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.SingleRequestExecutor;

/**
 * Request executors for {@link GuestStore}
 */
public final class GuestLoaders {
    GuestStore store;
    public RequestExecutor<Void, Void> clearLoader;
    public RequestExecutor<Void, Void> registerLoader;
    private RequestExecutor<Void, Boolean> notifyLoader;

    public GuestLoaders(GuestStore guestStore) {
        this.store = guestStore;
        this.clearLoader = new SingleRequestExecutor<>(new ClearTask(), Void.class, false);
        this.registerLoader = new SingleRequestExecutor<>(new RegisterTask(), Void.class, false);
        // This executor yields Boolean, while the two above yield Void.
        this.notifyLoader = new SingleRequestExecutor<>(new NotifyTask(), Boolean.class, false);
    }

    public final class NotifyTask extends RequestExecutor.ResultObservable<Void, Boolean> {}

    public final class RegisterTask extends RequestExecutor.ResultObservable<Void, Void> {}

    public final class ClearTask extends RequestExecutor.ResultObservable<Void, Void> {}

    public static final class RegisterCall extends NullCallable {
        final GuestLoaders outer;
        final String guest;

        public RegisterCall(GuestLoaders outer, String guest) {
            this.outer = outer;
            this.guest = guest;
        }

        @Override
        public final Object call() {
            // The slot number returned by registerGuest is dropped, and the callable always
            // returns null.
            this.outer.store.registerGuest(this.guest);
            return null;
        }
    }
}
