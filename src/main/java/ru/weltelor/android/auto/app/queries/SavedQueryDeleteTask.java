package ru.weltelor.android.auto.app.queries;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.NullCallable;

/**
 * Deletes the saved query with this id through App.getQueryRepository() and returns null.
 */
public final class SavedQueryDeleteTask extends NullCallable {
    final QueryRepository repository;

    final long id;

    public SavedQueryDeleteTask(QueryRepository repository, long id) {
        this.repository = repository;
        this.id = id;
    }

    @Override
    public Object call() {
        App.getQueryRepository().delete(id);
        return null;
    }

}
