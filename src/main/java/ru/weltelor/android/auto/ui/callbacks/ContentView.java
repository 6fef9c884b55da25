/*
 * Refresh and progress operations for content views, plus nested contracts for retrying and hiding
 * progress.
 */
package ru.weltelor.android.auto.ui.callbacks;

public interface ContentView {

    void refresh();

    void showProgress();

    interface Retryable {
        void onRetry();
    }

    interface ProgressListener {
        void hideProgress();
    }

}
