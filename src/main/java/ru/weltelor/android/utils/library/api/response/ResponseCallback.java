/*
 * Generic in the response type, so each callback gets its request's concrete response without a
 * cast.
 */
package ru.weltelor.android.utils.library.api.response;

/**
 * Receives the response object of a finished request.
 */
public interface ResponseCallback<T extends ApiResponse> {
    void onResponse(T response);
}
