/*
 * Deletes saved queries on the server, then removes each one's local counters from queryPrefs and
 * returns the long the api reports. The raw ids list is read as Long values, so every element must
 * be a Long. The local removal runs only after the server call returns.
 */
package ru.weltelor.android.auto.app.queries;

import java.util.List;

import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.app.TaggedCallable;

public final class DeleteQueriesCallable implements TaggedCallable {
    final QueryRepository repository;

    final List ids;

    public DeleteQueriesCallable(QueryRepository repository, List ids) {
        this.repository = repository;
        this.ids = ids;
    }

    @Override
    public Object call() throws Exception {
        long result = repository.api.deleteQueries(BaseParams.createFromApp(), ids);
        for (long id : (List<Long>) ids) {
            repository.queryPrefs.removeQuery(id);
        }

        return result;
    }

    @Override
    public Object getTag() {
        return "Auto_Queries_Delete";
    }
}
