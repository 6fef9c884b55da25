package rx.b;

import rx.functions.Func1;

/**
 * Stand-in for rx.functions.Func1 under its shortened name e: a(value) is its call(value).
 */
public interface e extends Func1<Object, Object> {
    Object a(Object value);

    @Override
    default Object call(Object value) {
        return a(value);
    }
}
