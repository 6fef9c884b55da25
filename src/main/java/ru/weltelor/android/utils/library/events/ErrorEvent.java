/*
 * Adds nothing to LibraryEvent but its type, so observers can tell it apart.
 */
package ru.weltelor.android.utils.library.events;

/**
 * An event that reports only an error code.
 */
public class ErrorEvent extends LibraryEvent {
    public ErrorEvent(long errorCode) {
        super(errorCode);
    }
}
