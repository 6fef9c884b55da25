package ru.weltelor.android.utils.library.mcc.app.task;

import android.os.AsyncTask;

/**
 * Has no error path. The result is always 0, and an exception from load() is not caught
 * here.
 */
public final class ClearCacheTask extends AsyncTask<ClearCacheParams, Void, Integer>
{
    private ClearCacheParams.ClearCacheListener listener;

    @Override
    protected final Integer doInBackground(ClearCacheParams... arr)
    {
        // The listener is captured first. If the task is cancelled, onPostExecute does not run, so
        // onCleared is skipped.
        listener = arr[0].listener;
        if (!isCancelled()) {
            arr[0].cache.load();
        }
        return 0;
    }

    @Override
    protected final void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onCleared();
        }
    }
}
