/*
 * Saves a search query on the server and returns the id the server assigns, boxed as a Long. The
 * local counters for that id are reset before it is returned.
 */
package ru.weltelor.android.auto.app.queries;

import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.TaggedCallable;

public final class SaveQueryCallable implements TaggedCallable {
    final QueryRepository repository;

    final RubricParams rubricParams;
    final Params params;
    final String name;

    public SaveQueryCallable(QueryRepository repository, RubricParams rubricParams, Params params, String name) {
        this.repository = repository;
        this.rubricParams = rubricParams;
        this.params = params;
        this.name = name;
    }

    @Override
    public Object call() throws Exception {
        long queryId = repository.api.saveSearchQuery(rubricParams, params, name);
        // Resetting right after the save gives the new id fresh counters: both dates set to now
        // and a count of 0. DataLoadCallback then measures new adverts from the moment of saving.
        repository.queryPrefs.resetCount(queryId);

        return queryId;
    }

    @Override
    public Object getTag() {
        return "Auto_Queries_Save";
    }
}
