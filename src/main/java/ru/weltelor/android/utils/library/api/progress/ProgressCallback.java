/*
 * Each call passes the bytes sent so far together with the total they count toward.
 */
package ru.weltelor.android.utils.library.api.progress;

/**
 * Reports how many bytes of an uploaded file have been sent so far.
 */
public interface ProgressCallback {
    void onProgress(long done, long total);
}
