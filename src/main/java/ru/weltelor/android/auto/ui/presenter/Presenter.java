/*
 * Lifecycle contract: views attach and detach repeatedly; destroy ends the presenter.
 */
package ru.weltelor.android.auto.ui.presenter;

public interface Presenter<T extends PresenterView> {

    void attachView(T view);

    void destroy();

    void clearView();
}
