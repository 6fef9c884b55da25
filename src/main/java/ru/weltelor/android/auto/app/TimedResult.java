/*
 * Outcome handed to observers: the response (null on error), the caller's parameter and the
 * message, plus a status id, 0 on success, passed to BaseResult.
 */
package ru.weltelor.android.auto.app;

import ru.weltelor.android.utils.library.result.BaseResult;

public final class TimedResult<P,R> extends BaseResult {

    public R response;
    public P param;
    public String message;

    public TimedResult(R response, P param, long id, String errorMessage) {
        super(id);
        this.response = response;
        this.message = errorMessage;
        this.param = param;
    }
}
