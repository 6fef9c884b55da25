package ru.weltelor.android.utils.library.api.progress;

/**
 * Reports how many bytes of a request body have been sent so far.
 */
public interface ProgressCallback {
    void onProgress(long done, long total);
}
