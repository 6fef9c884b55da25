/*
 * Adds nothing to UpdateState; its constructor only passes the error code up.
 */
package ru.weltelor.android.utils.library.update;

/**
 * An outcome that carries a result beside its error code.
 */
public class UpdateResult extends UpdateState {
    public UpdateResult(long errorCode) {
        super(errorCode);
    }
}
