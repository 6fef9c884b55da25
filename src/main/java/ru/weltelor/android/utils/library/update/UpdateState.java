/*
 * Holds one public, mutable error code set at construction; the shown subclasses only forward the
 * code to this constructor.
 */
package ru.weltelor.android.utils.library.update;

/**
 * The outcome that observers are notified with: 0 on success, an error code otherwise. The
 * events and results of the library all extend it, so ErrorReportUtils reports any of them.
 */
public class UpdateState {
    public long errorCode;

    public UpdateState(long errorCode) {
        this.errorCode = errorCode;
    }
}
