package rx;

/**
 * Stand-in for rx.SingleSubscriber under its shortened name g_2: a(value) receives the success,
 * a(error) the failure, and a(subscription) ties a subscription to this one's unsubscribing. It
 * unsubscribes once it has its one result, as a subscriber does when its stream ends, so what was
 * added to it runs whether the call ends or is cancelled.
 */
public abstract class g_2<T> extends SingleSubscriber<T> {
    public abstract void a(T value);

    public abstract void a(Throwable error);

    public final void a(i subscription) {
        add(subscription.subscription);
    }

    @Override
    public final void onSuccess(T value) {
        a(value);
        unsubscribe();
    }

    @Override
    public final void onError(Throwable error) {
        a(error);
        unsubscribe();
    }
}
