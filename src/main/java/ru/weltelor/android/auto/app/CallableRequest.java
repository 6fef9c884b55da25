/*
 * Bundles a call, the caller's parameter and the callback that RequestTask reports to, so all
 * three travel together into one background task.
 */
package ru.weltelor.android.auto.app;

public final class CallableRequest {
    TaggedCallable request;
    RequestCallback callback;
    Object param;

    public CallableRequest(TaggedCallable request, Object param, RequestCallback callback) {
        this.request = request;
        this.callback = callback;
        this.param = param;
    }

    public interface RequestCallback {
        void onSuccess(Object result, Object param);
        void onError(long id, String message, Object param);
    }
}
