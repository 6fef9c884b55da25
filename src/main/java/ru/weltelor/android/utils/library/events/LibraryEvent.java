/*
 * Every library event is an UpdateResult, and the constructor hands the error code on to it.
 */
package ru.weltelor.android.utils.library.events;

import ru.weltelor.android.utils.library.update.UpdateResult;

/**
 * An event that a library component notifies its observers with.
 */
public class LibraryEvent extends UpdateResult {
    public LibraryEvent(long errorCode) {
        super(errorCode);
    }
}
