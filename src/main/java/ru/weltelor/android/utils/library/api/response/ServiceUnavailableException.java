/*
 * Carries the failing HTTP status both in its message and in statusCode.
 */
package ru.weltelor.android.utils.library.api.response;

/**
 * The server answered with an HTTP status other than success; statusCode holds that status.
 */
public class ServiceUnavailableException extends Exception {
    public int statusCode;

    public ServiceUnavailableException(int statusCode, String message) {
        // Status 503 with the message "Busy" gives "HTTP 503 Busy". A null message gives just
        // "HTTP 503".
        super("HTTP " + statusCode + (message != null ? " " + message : ""));
        this.statusCode = statusCode;
    }
}
