/*
 * Groups child presenters under string keys in its own PresenterStore so they share its lifetime:
 * destroy() destroys all of them. It takes no view itself, so attachView and clearView do nothing.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

public final class ScopedPresenter implements Presenter<PresenterView> {

    private PresenterStore store;

    private ScopedPresenter() {
        this.store = new PresenterStore();
    }

    @Override
    public void destroy() {
        store.destroyAll();
    }

    @Override
    public void attachView(PresenterView view) {
    }

    @Override
    public void clearView() {
    }

    @SuppressWarnings("unchecked")
    public static PresenterFactory<ScopedPresenter> getFactory() {
        // A new Factory is returned on every call; nothing is cached in a static field.
        return new Factory();
    }

    public <T extends Presenter> T getPresenter(String key, PresenterFactory<T> factory) {
        return store.getOrCreatePresenter(key, factory);
    }

    /**
     * Builds ScopedPresenter through its private constructor.
     */
    public static final class Factory implements PresenterFactory {

        @NonNull
        @Override
        public Presenter create() {
            return new ScopedPresenter();
        }
    }
}
