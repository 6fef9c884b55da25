package rx;

/**
 * Stand-in for rx.Subscription under its shortened name i, wrapping a real one: b() tells whether
 * it is unsubscribed, p_() unsubscribes.
 */
public final class i {
    final Subscription subscription;

    public i(Subscription subscription) {
        this.subscription = subscription;
    }

    public boolean b() {
        return subscription.isUnsubscribed();
    }

    public void p_() {
        subscription.unsubscribe();
    }
}
