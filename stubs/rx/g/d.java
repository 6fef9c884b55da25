package rx.g;

import rx.b.a_2;
import rx.i;
import rx.subscriptions.Subscriptions;

/**
 * Stand-in for rx.subscriptions.Subscriptions under its shortened name d: a(action) is a
 * subscription that runs the action when unsubscribed.
 */
public final class d {
    private d() {
    }

    public static i a(a_2 action) {
        return new i(Subscriptions.create(action));
    }
}
