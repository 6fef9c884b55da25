/*
 * Always has the message "Request cancelled" and keeps the underlying failure as its cause.
 */
package ru.weltelor.android.utils.library.api.response;

/**
 * The request was cancelled by its tag while it ran.
 */
public class RequestCancelledException extends Exception {
    public RequestCancelledException(Throwable cause) {
        super("Request cancelled", cause);
    }
}
