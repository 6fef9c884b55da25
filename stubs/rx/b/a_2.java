package rx.b;

import rx.functions.Action0;

/**
 * Stand-in for rx.functions.Action0 under its shortened name a_2: a() is its call().
 */
public interface a_2 extends Action0 {
    void a();

    @Override
    default void call() {
        a();
    }
}
