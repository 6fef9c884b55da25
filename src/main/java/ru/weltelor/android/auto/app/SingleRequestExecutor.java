/*
 * Limits the executor to one live request. With cancelPrevious set, a new request cancels the
 * running ones; otherwise it is refused while any task still runs.
 */
package ru.weltelor.android.auto.app;

public class SingleRequestExecutor<P,R> extends RequestExecutor<P,R> {

    private boolean cancelPrevious = false;

    public SingleRequestExecutor(RequestExecutor.ResultObservable<P,R> observable, Class<R> responseClass, Class<P> paramsClass, boolean cancelPrevious) {
        super(observable, responseClass, paramsClass);
        this.cancelPrevious = cancelPrevious;
    }

    public SingleRequestExecutor(RequestExecutor.ResultObservable<P,R> observable, Class<R> responseClass, boolean cancelPrevious) {
        this(observable, responseClass, null, cancelPrevious);
    }

    @Override
    protected final boolean start(TaggedCallable<R> request, P param) {
        if (cancelPrevious) cancelAll();
        else {
            // Returning false tells the caller of execute that nothing started and no result will
            // be published.
            if (hasRunning()) return false;
        }
        return super.start(request, param);
    }

}
