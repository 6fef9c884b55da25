/*
 * Serves as the handler of a dynamic proxy for a presenter's view interface and records each
 * call's method name and first argument in two parallel lists. Tests attach the proxy returned by
 * view, drive the presenter, then await the n-th call of a method. await polls until enough calls
 * of that method have arrived, or until an onId call is recorded, in which case it fails with that
 * call's argument.
 */
package ru.weltelor.android.auto.ui.presenter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Wait;

/**
 * A presenter's view that records each call it gets: the method name and its first argument.
 */
final class Calls implements InvocationHandler {
    /**
     * names and values stay index-aligned, so entry i of each list belongs to the same call.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    <V> V view(Class<V> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            // Object methods such as equals, hashCode and toString run on this handler and are not
            // recorded.
            return method.invoke(this, args);
        }
        names.add(method.getName());
        // A method called without arguments records null as its value.
        values.add(args == null ? null : args[0]);
        return null;
    }

    /**
     * Waits for the count-th call of the method and returns its first argument.
     */
    Object await(final String name, final int count) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(name) >= count || names.contains("onId");
            }
        });
        if (count(name) < count) {
            throw new AssertionError("error " + values.get(names.indexOf("onId")));
        }
        int seen = 0;
        // The loop needs no bound because the check above proves at least count matches exist; for
        // example, count 2 returns the value recorded with the second showPage entry.
        for (int i = 0; ; i++) {
            if (names.get(i).equals(name) && ++seen == count) {
                return values.get(i);
            }
        }
    }

    private int count(String name) {
        int count = 0;
        for (String each : names) {
            if (each.equals(name)) {
                count++;
            }
        }
        return count;
    }
}
