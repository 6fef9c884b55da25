/*
 * Wraps an optional cause as a BaseBusException; the no-argument form passes null.
 */
package ru.weltelor.android.auto.api.auto.bus;

public class BusException extends BaseBusException {
    public BusException() {
        super(null);
    }

    public BusException(Throwable th) {
        super(th);
    }
}
