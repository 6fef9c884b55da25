package rx;

import java.util.concurrent.Callable;

import rx.b.e;

/**
 * Stand-in for rx.Observable under its shortened name b_2: an Observable of its own, made by
 * a(items), a(callable), a(onSubscribe) or a(observables) (which merges them); a(mapper) maps,
 * a(operator) lifts, and a(subscriber, observable) subscribes.
 */
public class b_2 extends Observable<Object> {
    protected b_2(OnSubscribe<Object> onSubscribe) {
        super(onSubscribe);
    }

    /**
     * The given observable as a b_2.
     */
    protected static b_2 of(final Observable<?> source) {
        return new b_2(new OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                source.unsafeSubscribe(subscriber);
            }
        });
    }

    public static b_2 a(Iterable<?> items) {
        return of(from(items));
    }

    public static b_2 a(Callable<?> callable) {
        return of(fromCallable(callable));
    }

    public static b_2 a(OnSubscribe<Object> onSubscribe) {
        return new b_2(onSubscribe);
    }

    @SuppressWarnings("unchecked")
    public static b_2 a(b_2 observables) {
        return of(merge((Observable<Observable<Object>>) (Observable<?>) observables));
    }

    public final b_2 a(e mapper) {
        return of(map(mapper));
    }

    public final b_2 a(Operator<Object, Object> operator) {
        return of(lift(operator));
    }

    public static i a(h subscriber, b_2 observable) {
        return new i(observable.subscribe(subscriber));
    }
}
