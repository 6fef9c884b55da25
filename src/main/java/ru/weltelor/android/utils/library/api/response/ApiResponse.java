package ru.weltelor.android.utils.library.api.response;

/**
 * A response object built by a request from the HTTP answer; ResponseHandler callbacks receive it.
 */
public interface ApiResponse extends ResponseMetadata {
}
