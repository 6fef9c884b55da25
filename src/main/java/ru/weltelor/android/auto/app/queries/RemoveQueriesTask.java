/*
 * Removes the given queries from the local guest store in SearchHistory, not from the server, and
 * returns null. A JSONException from the store reaches the caller.
 */
package ru.weltelor.android.auto.app.queries;

import java.util.List;

import org.json.JSONException;

import ru.weltelor.android.auto.app.NullCallable;

public final class RemoveQueriesTask extends NullCallable {
    final QueryRepository repository;

    final List queries;

    public RemoveQueriesTask(QueryRepository repository, List queries) {
        this.repository = repository;
        this.queries = queries;
    }

    @Override
    public Object call() throws JSONException {
        repository.rubricPrefs.removeQueries(queries);
        return null;
    }
}
