package ru.weltelor.android.utils.library.api.response;

/**
 * The callback under the name the loaders implement it.
 */
public interface ResponseHandler<T extends ApiResponse> extends ResponseCallback<T> {
}
