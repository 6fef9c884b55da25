package rx.c.d;

import rx.Observable;
import rx.Scheduler;
import rx.b.e;
import rx.b_2;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousObservable;

/**
 * Stand-in for rx.internal.util.ScalarSynchronousObservable under its shortened name h: a b_2 of
 * one value; b(mapper) follows the b_2 that the mapper gives for it, a(scheduler) emits it on the
 * scheduler.
 */
public final class h extends b_2 {
    private final ScalarSynchronousObservable<Object> scalar;

    public h(Object value) {
        this(ScalarSynchronousObservable.create(value));
    }

    private h(final ScalarSynchronousObservable<Object> scalar) {
        super(new OnSubscribe<Object>() {
            @Override
            public void call(rx.Subscriber<? super Object> subscriber) {
                scalar.unsafeSubscribe(subscriber);
            }
        });
        this.scalar = scalar;
    }

    public b_2 b(final e mapper) {
        return of(scalar.scalarFlatMap(new Func1<Object, Observable<Object>>() {
            @Override
            public Observable<Object> call(Object value) {
                return (b_2) mapper.a(value);
            }
        }));
    }

    public b_2 a(Scheduler scheduler) {
        return of(scalar.scalarScheduleOn(scheduler));
    }
}
