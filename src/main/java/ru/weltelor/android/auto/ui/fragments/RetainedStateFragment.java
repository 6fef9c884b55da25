/*
 * Keeps a PresenterStore in a retained fragment so that presenters outlive activity recreation.
 * Callers get or create presenters by key through getOrCreatePresenter, and the whole store is
 * destroyed once the host activity is finishing.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.presenter.PresenterStore;

public final class RetainedStateFragment extends Fragment  {

    public static RetainedStateFragment newInstance() {
        return new RetainedStateFragment();
    }

    public PresenterStore loaderManager;

    private boolean cleanedUp = false;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the store across configuration changes, so onCreate does not
        // run again and replace it.
        setRetainInstance(true);
        loaderManager = new PresenterStore();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        releaseLoaders();
    }

    @Override
    public final void onStop() {
        super.onStop();

        releaseLoaders();
    }

    public final <T extends Presenter> T getOrCreatePresenter(
            String key, PresenterFactory<T> factory) {
        return loaderManager.getOrCreatePresenter(key, factory);
    }

    /**
     * Both onStop and onDestroyView call this. Presenters are destroyed only when the activity is
     * finishing, and cleanedUp keeps a later call from destroying them twice.
     */
    private void releaseLoaders() {
        if (cleanedUp) {
            return;
        }

        if (getActivity().isFinishing()) {
            loaderManager.destroyAll();
            cleanedUp = true;
        }
    }
}
