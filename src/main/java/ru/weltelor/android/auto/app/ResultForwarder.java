/*
 * Turns the per-task notice that cancelAll sends into a CancelListener.onCancelled call, dropping
 * null tags such as those from NullCallable.
 */
package ru.weltelor.android.auto.app;

import android.support.annotation.NonNull;

import ru.weltelor.android.utils.library.api.CancelListener;

public final class ResultForwarder implements RequestExecutor.ResultListener {

    private CancelListener listener;

    public ResultForwarder(@NonNull CancelListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResult(Object tag) {
        if (tag != null) listener.onCancelled(tag);
    }
}
