package rx.c.a;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.b_2;
import rx.internal.operators.OperatorSubscribeOn;

/**
 * Stand-in for rx.internal.operators.OperatorSubscribeOn under its shortened name m: subscribes
 * to the source on the given scheduler.
 */
public final class m implements Observable.OnSubscribe<Object> {
    private final OperatorSubscribeOn<Object> subscribeOn;

    public m(b_2 source, Scheduler scheduler) {
        this.subscribeOn = new OperatorSubscribeOn<Object>(source, scheduler);
    }

    @Override
    public void call(Subscriber<? super Object> subscriber) {
        subscribeOn.call(subscriber);
    }
}
