/*
 * AsyncTaskLoader base that keeps the last delivered result, hands it back at once when loading
 * restarts, and reloads when the content changed or no result is stored.
 */
package ru.weltelor.android.auto.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class ResultLoader<T> extends AsyncTaskLoader<T> {
    private T result;

    public ResultLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        // After a reset nothing is stored or delivered; while stopped, the result is kept but not
        // delivered.
        if (!isReset()) {
            result = data;

            if (isStarted()) {
                super.deliverResult(data);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // A null result, such as one from a cancelled API load, always triggers a fresh load on
        // the next start.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (result != null) {
            result = null;
        }
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
    }
}
