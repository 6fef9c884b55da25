package rx.b;

import rx.functions.Action1;

/**
 * Stand-in for rx.functions.Action1 under its shortened name b: a(value) is its call(value).
 */
public interface b extends Action1<Object> {
    void a(Object value);

    @Override
    default void call(Object value) {
        a(value);
    }
}
