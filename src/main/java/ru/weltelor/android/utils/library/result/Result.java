/*
 * A concrete Response whose constructor only forwards the error code; it adds nothing else.
 */
package ru.weltelor.android.utils.library.result;

import ru.weltelor.android.utils.library.data.Response;

/**
 * A load result with its error code, 0 on success.
 */
public class Result extends Response {
    public Result(long errorCode) {
        super(errorCode);
    }
}
