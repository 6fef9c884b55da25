/*
 * Sits between LibraryEvent and the subclasses that carry data; Response extends it.
 */
package ru.weltelor.android.utils.library.events;

/**
 * The end of a lookup or load: the subclass holds the data, errorCode is 0 when it succeeded.
 */
public class ResultEvent extends LibraryEvent {
    public ResultEvent(long errorCode) {
        super(errorCode);
    }
}
