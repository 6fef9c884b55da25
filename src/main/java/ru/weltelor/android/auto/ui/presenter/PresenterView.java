/*
 * Callbacks a presenter reports to its view: numeric ids, success and failure.
 */
package ru.weltelor.android.auto.ui.presenter;

/**
 * Base for every presenter view. onId receives numeric ids, such as terms and error ids.
 */
public interface PresenterView {
    void onId(long id);
    void showSuccess();
    void showFailure();
}
