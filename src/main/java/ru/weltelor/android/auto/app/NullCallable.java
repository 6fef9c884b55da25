/*
 * A tagged call that does nothing: it returns null and carries a null tag, which ResultForwarder
 * skips when forwarding cancellation notices.
 */
package ru.weltelor.android.auto.app;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.AutoApiException;

public class NullCallable<V> implements TaggedCallable<V> {

    @Override
    public final Object getTag() {
        return null;
    }

    @Override
    public V call() throws JSONException, AutoApiException {
        return null;
    }
}
