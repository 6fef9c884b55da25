/*
 * Subclasses reach the request executor through mApiExecutor, which the constructor sets once.
 */
package ru.weltelor.android.utils.library.api;

/**
 * Base of the location services: holds the executor that runs their requests.
 */
public abstract class ApiService {
    protected ApiExecutor mApiExecutor;

    public ApiService(ApiExecutor apiExecutor) {
        this.mApiExecutor = apiExecutor;
    }
}
