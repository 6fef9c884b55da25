/*
 * Binds a presenter kept by a host to a fragment, so the presenter survives the fragment's
 * recreation. In onActivityCreated the subclass's factory is used to get the presenter from the
 * host under the class's simple name. The presenter is then passed to setPresenter. In onResume
 * the view from createPresenterHolder is attached, and in onPause it is detached, so the presenter
 * only reports while the fragment is resumed.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.presenter.PresenterView;

/**
 * Base of the content fragments that keep a presenter. The presenter is taken from the host under
 * the fragment's simple class name, so it outlives the fragment's recreation; the view from
 * createPresenterHolder is attached to it while the fragment is resumed.
 */
public abstract class CarSelectionFragment<P extends Presenter, V extends PresenterView> extends Fragment {

    /**
     * Keeps presenters by key. The host activity implements it, or a parent fragment that hands
     * out presenters to its children.
     */
    public interface AddressListener {

        <T extends Presenter> T findPresenter(String key, PresenterFactory<T> factory);
    }

    private P presenter;
    /**
     * Non-null only between an attach in onResume and onPause; onPause uses it to tell whether a
     * detach is needed.
     */
    private V view;

    /**
     * @return the factory of this fragment's presenter, or null when the fragment has none
     */
    protected PresenterFactory<P> createPresenterFactory() {
        return null;
    }

    /**
     * Receives the presenter in onActivityCreated, before the subclass's own code there runs.
     */
    protected void setPresenter(P presenter) {
    }

    /**
     * @return the view that the presenter reports to; by default the fragment itself when it is a
     * PresenterView, null for none
     */
    @SuppressWarnings("unchecked")
    protected V createPresenterHolder() {
        return this instanceof PresenterView ? (V) this : null;
    }

    /**
     * The presenters' keeper: the host activity, unless a subclass names another one.
     */
    protected AddressListener getPresenterHost() {
        // Throws ClassCastException when the host activity does not implement AddressListener and
        // a subclass has not overridden this.
        return (AddressListener) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound after the subclass's onCreate has built what the presenter is handed to. A parent
        // fragment binds before its children, which may take their presenters from it.
        PresenterFactory<P> factory = createPresenterFactory();
        if (factory != null) {
            // The key is the simple class name, so two fragments of the same class under one host
            // get the same presenter.
            presenter = getPresenterHost().findPresenter(getClass().getSimpleName(), factory);
            setPresenter(presenter);
        }
    }

    /**
     * The view is attached while the fragment is resumed; what the presenter kept meanwhile is
     * shown on attach.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Asked on every resume, so a subclass may return a different holder each time.
            view = createPresenterHolder();
            if (view != null) {
                presenter.attachView(view);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (view != null) {
            presenter.clearView();
            view = null;
        }
    }
}
