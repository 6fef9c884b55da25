/*
 * A concrete LoaderResult whose constructor only forwards the error code; it adds no fields or
 * behaviour.
 */
package ru.weltelor.android.utils.library.storage;

import ru.weltelor.android.utils.library.loader.LoaderResult;

/**
 * The end of a load into a local store, with its error code, 0 on success.
 */
public class LoadResult extends LoaderResult {
    public LoadResult(long errorCode) {
        super(errorCode);
    }
}
