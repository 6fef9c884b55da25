/*
 * An app-wide event bus. getInstance lazily creates one shared RxBus, and post pushes any object
 * into its subject. subscribe returns a Subscription that receives the matching events until it is
 * unsubscribed.
 */
package ru.weltelor.android.auto.api.auto.bus;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.internal.operators.OperatorFilter;
import rx.internal.util.ActionSubscriber;
import rx.internal.util.InternalObservableUtils;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public final class RxBus {
    private static RxBus instance;
    /**
     * Serialized, so posts from several threads reach subscribers one at a time; as a
     * PublishSubject it delivers only events posted after subscribing.
     */
    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    // Delivers to the action only the posted events whose class is exactly the given one.
    public final <T> Subscription subscribe(final Class<T> cls, Action1<T> onNext) {
        Observable<Object> source = this.subject;
        Func1<Object, Boolean> filter = new Func1<Object, Boolean>() {
            @Override
            public final Boolean call(Object obj) {
                // The class comparison is exact: an instance of a subclass of cls is not
                // delivered.
                return obj.getClass().equals(cls);
            }
        };
        Observable<T> events = source.lift(new OperatorFilter<Object>(filter)).map(new Func1<Object, T>() {
            @Override
            public final T call(Object obj) {
                return (T) obj;
            }
        });
        // Errors in the stream go to RxJava's not-implemented error action rather than back to the
        // subscriber.
        Action1<Throwable> onError = InternalObservableUtils.ERROR_NOT_IMPLEMENTED;
        Action0 onCompleted = Actions.empty();
        return events.subscribe(new ActionSubscriber<T>(onNext, onError, onCompleted));
    }

    public final void post(Object obj) {
        this.subject.onNext(obj);
    }
}
