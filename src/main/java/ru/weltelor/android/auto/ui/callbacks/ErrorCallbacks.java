/*
 * Callbacks for reporting a failure: by numeric code and message, into a given empty view, or from
 * a throwable with fallback text.
 */
package ru.weltelor.android.auto.ui.callbacks;

import ru.weltelor.android.utils.library.view.EmptyView;

public interface ErrorCallbacks {

    void showError(long errorCode, String errorMessage);

    void showEmptyError(long errorCode, EmptyView emptyView, String message);

    void showThrowable(Throwable throwable, String pleaseTryAgainLater);
}
