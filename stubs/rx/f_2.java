package rx;

import java.util.concurrent.Callable;

import rx.b.b;
import rx.b.e;
import rx.functions.Func1;

/**
 * Stand-in for rx.Single under its shortened name f_2, wrapping a real Single: a(callable) makes
 * one, a(action) runs the action on success, b(mapper) maps, a(mapper) maps to another f_2 and
 * follows it, b(scheduler) subscribes on, a(scheduler) observes on, a(subscriber) subscribes.
 */
public final class f_2<T> {
    final Single<T> single;

    f_2(Single<T> single) {
        this.single = single;
    }

    public static <R> f_2<R> a(Callable<? extends R> callable) {
        return new f_2<R>(Single.fromCallable(callable));
    }

    public f_2<T> a(b action) {
        return new f_2<T>(single.doOnSuccess(action));
    }

    public f_2 b(e mapper) {
        return new f_2<Object>(single.map(mapper));
    }

    public f_2 a(final e mapper) {
        return new f_2<Object>(single.flatMap(new Func1<T, Single<Object>>() {
            @Override
            @SuppressWarnings("unchecked")
            public Single<Object> call(T value) {
                return ((f_2<Object>) mapper.a(value)).single;
            }
        }));
    }

    public f_2<T> b(Scheduler scheduler) {
        return new f_2<T>(single.subscribeOn(scheduler));
    }

    public f_2<T> a(Scheduler scheduler) {
        return new f_2<T>(single.observeOn(scheduler));
    }

    /**
     * The subscription returned is the subscriber itself, so that unsubscribing it cancels the call
     * and runs what was added to the subscriber.
     */
    public i a(g_2<? super T> subscriber) {
        single.subscribe(subscriber);
        return new i(subscriber);
    }
}
