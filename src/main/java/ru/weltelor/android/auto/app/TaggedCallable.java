/*
 * A call that also exposes a tag, which identifies it in cancellation notices.
 */
package ru.weltelor.android.auto.app;

import java.util.concurrent.Callable;

public interface TaggedCallable<V> extends Callable<V> {
    Object getTag();
}
