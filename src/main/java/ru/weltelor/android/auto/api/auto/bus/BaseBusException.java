/*
 * Wraps a failure for the bus, keeping the Throwable both as the Exception cause and in a public
 * field.
 */
package ru.weltelor.android.auto.api.auto.bus;

/**
 * Событие шины об ошибке; cause равна null, если причины нет.
 */
public class BaseBusException extends Exception {
    public final Throwable cause;

    public BaseBusException(Throwable cause) {
        super(cause);
        this.cause = cause;
    }
}
