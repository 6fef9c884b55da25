package ru.weltelor.android.auto.app.startup;

import android.os.AsyncTask;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.weltelor.android.auto.App;

/**
 * Runs app initialization off the main thread and reports completion to a single callback.
 */
public final class LookupTask extends AsyncTask implements App.StartOptions {
    private LookupCallbackHolder.LookupCallback callback = null;
    private final AtomicBoolean cancelRequested = new AtomicBoolean();

    @Override
    protected final Object doInBackground(Object[] objects) {
        // The task must be started with one LookupCallbackHolder as its sole argument, or this
        // cast fails. The raw execute call passes it in an Object[].
        callback = ((LookupCallbackHolder) objects[0]).callback;
        // Initialization runs at most once here; a second task only waits for nothing and reports.
        if (!App.isInitialized()) {
            App.start(this);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // A cancelled task or a holder without a callback gets no completion call.
        if (!isCancelled() && callback != null) {
            callback.onLookupFinished();
        }
    }

    public final void cancel() {
        cancelRequested.set(true);
        App.cancelInitialization();
    }

    @Override
    public final boolean isComplete() {
        return isCancelled();
    }

    @Override
    public final boolean useLocalOnly() {
        return cancelRequested.get();
    }
}
