/*
 * Tells whether an AsyncTask is currently running.
 */
package ru.weltelor.android.utils.library;

import android.os.AsyncTask;

public final class TaskUtils {

    /**
     * True while the task has been started and is neither finished nor cancelled; false for null.
     */
    public static boolean isRunning(AsyncTask<?, ?, ?> task) {
        // A pending task that was never executed and a running task that was already cancelled
        // both give false.
        return task != null && task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled();
    }
}
