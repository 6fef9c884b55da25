/*
 * Carries the auth server's error code, so callers can branch on it.
 */
package ru.weltelor.android.utils.library.authorization.api;

/**
 * Ошибка API авторизации с кодом ошибки сервера
 */
public class AuthApiException extends Exception {

    public final long errorCode;

    public AuthApiException(long errorCode) {
        this(errorCode, null);
    }

    public AuthApiException(long errorCode, String message) {
        // Without a message, the text is built from the code: code 7 gives "Auth error 7".
        super(message != null ? message : "Auth error " + errorCode);
        this.errorCode = errorCode;
    }
}
