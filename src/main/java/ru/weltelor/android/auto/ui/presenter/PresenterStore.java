package ru.weltelor.android.auto.ui.presenter;

import android.support.v4.util.SimpleArrayMap;

/**
 * Holds presenters by tag so they outlive view re-creation until destroyAll.
 */
public final class PresenterStore {
    public SimpleArrayMap<String, Presenter> presenters = new SimpleArrayMap<>();

    /**
     * Retrieves an existing presenter by tag, OR creates and puts new instance if absent.
     *
     * @param tag     {@link Presenter} tag
     * @param factory {@link PresenterFactory} used to callback {@link PresenterFactory#create}
     * @return A new or existing presenter
     */
    @SuppressWarnings("unchecked")
    public final <T extends Presenter> T getOrCreatePresenter(String tag, PresenterFactory<T> factory) {
        T presenter = null;
        try {
            presenter = (T) presenters.get(tag);
        } catch (ClassCastException e) {
            new StringBuilder("Duplicate Presenter tag identified: ").append(tag).append(". This could cause issues with state.");
        }

        // The factory is called only when nothing is stored under the tag. Later calls return the
        // stored instance.
        if (presenter == null) {
            presenter = factory.create();
            presenters.put(tag, presenter);
        }
        return presenter;
    }

    /**
     * Destroys each presenter, then empties the map, so the next lookup creates a fresh one.
     */
    public final void destroyAll() {
        for (int i = 0; i < presenters.size(); i++) {
            Presenter presenter = presenters.valueAt(i);
            presenter.destroy();
        }
        presenters.clear();
    }
}
