/*
 * An abstract LoaderResult whose only constructor passes the id straight to the superclass.
 */
package ru.weltelor.android.utils.library.result;

import ru.weltelor.android.utils.library.loader.LoaderResult;

/**
 * Base of request results: id is the error code, 0 on success.
 */
public abstract class BaseResult extends LoaderResult {
    public BaseResult(long id) {
        super(id);
    }
}
