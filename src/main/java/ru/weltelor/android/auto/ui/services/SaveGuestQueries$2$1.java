package ru.weltelor.android.auto.ui.services;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.model.objects.TempQuery;

/**
 * Saves one query through the service's API when called.
 */
final class SaveGuestQueries$2$1
        implements Callable<Boolean> {
    final SaveGuestQueries$2 mapper;
    final TempQuery query;

    SaveGuestQueries$2$1(SaveGuestQueries$2 mapper, TempQuery query) {
        this.mapper = mapper;
        this.query = query;
    }

    @Override
    public final Boolean call() {
        // Any exception is turned into false. A failed save is then reported as a result like a
        // successful one and does not end the run.
        try {
            mapper.queries.api.saveSearchQuery(query.rubricParams, query.params, query.getName());
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
