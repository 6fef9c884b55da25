package rx.c.a;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.internal.operators.OperatorObserveOn;

/**
 * Stand-in for rx.internal.operators.OperatorObserveOn under its shortened name l: the operator
 * that delivers items on the given scheduler, buffering up to bufferSize of them.
 */
public final class l implements Observable.Operator<Object, Object> {
    private final OperatorObserveOn<Object> observeOn;

    public l(Scheduler scheduler, int bufferSize) {
        this.observeOn = new OperatorObserveOn<Object>(scheduler, false, bufferSize);
    }

    @Override
    public Subscriber<? super Object> call(Subscriber<? super Object> subscriber) {
        return observeOn.call(subscriber);
    }
}
