/*
 * Carries a server error code and text. The constructor copies each value into both fields of its
 * pair and also passes the text to Exception, so getMessage returns the same text.
 */
package ru.weltelor.android.auto.api.auto;

/**
 * Ошибка API автокаталога с кодом и сообщением сервера. Экраны читают код как code и как
 * errorCode, сообщение как message и как errorMessage: обе пары несут одно значение.
 */
public class AutoApiException extends Exception {

    public final long code;
    public final long errorCode;
    public final String message;
    public final String errorMessage;

    public AutoApiException(long code, String message) {
        super(message);
        this.code = code;
        this.errorCode = code;
        this.message = message;
        this.errorMessage = message;
    }
}
