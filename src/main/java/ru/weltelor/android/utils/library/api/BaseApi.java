/*
 * Each API class keeps one executor for sending its requests and cancels through it by tag. The
 * executor can be swapped at runtime. onCancelled lets a cancelled task stop that API's requests
 * as well.
 */
package ru.weltelor.android.utils.library.api;

/**
 * Base of the API classes: holds the executor that runs their requests and cancels the requests
 * by tag. Every request carries the tag its caller names; cache, invalidate and log are called
 * where a load is abandoned and cancel the requests under that tag like cancelRequests.
 */
public abstract class BaseApi implements CancelListener {
    protected ApiExecutor executor;

    public BaseApi(ApiExecutor executor) {
        this.executor = executor;
    }

    public ApiExecutor getExecutor() {
        return executor;
    }

    /**
     * Returns the same executor as getExecutor.
     */
    public ApiExecutor getClient() {
        return executor;
    }

    /**
     * Later cancels go to the new executor only, so requests still running on the old one can no
     * longer be cancelled through this object.
     */
    public void setApiExecutor(ApiExecutor executor) {
        this.executor = executor;
    }

    public void cancelRequests(Object tag) {
        executor.cancel(tag);
    }

    /**
     * A String tag takes the same path as any Object tag.
     */
    public void cancelRequest(String tag) {
        cancelRequests(tag);
    }

    public void cache(String tag) {
        cancelRequests(tag);
    }

    public void invalidate(String tag) {
        cancelRequests(tag);
    }

    public void log(String tag) {
        cancelRequests(tag);
    }

    @Override
    public void onCancelled(Object tag) {
        // Forwards the cancelled task's tag unchanged, so its requests stop as well.
        cancelRequests(tag);
    }
}
