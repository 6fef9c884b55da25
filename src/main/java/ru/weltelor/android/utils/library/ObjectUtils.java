/*
 * Forwards the running-task check to TaskUtils, with identical results.
 */
package ru.weltelor.android.utils.library;

import android.os.AsyncTask;

public final class ObjectUtils {

    /**
     * Same as {@link TaskUtils#isRunning(AsyncTask)}.
     */
    public static boolean isRunning(AsyncTask<?, ?, ?> task) {
        return TaskUtils.isRunning(task);
    }
}
