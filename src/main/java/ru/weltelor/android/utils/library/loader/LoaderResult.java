/*
 * Adds nothing to Result; the constructor passes the error code straight through.
 */
package ru.weltelor.android.utils.library.loader;

import ru.weltelor.android.utils.library.result.Result;

/**
 * The result a loader or request executor hands to its observers.
 */
public class LoaderResult extends Result {
    public LoaderResult(long errorCode) {
        super(errorCode);
    }
}
