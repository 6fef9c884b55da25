/*
 * Returns how many new adverts one saved query has. It asks the server at most once per
 * QueryPreferences.PERIOD seconds and otherwise answers from the stored count. When the window has
 * passed, call() sends "SearchCountNew" with the query id and its stored last date, then saves the
 * result with the current time. Either way it returns the count held in queryPrefs.
 */
package ru.weltelor.android.auto.app.queries;

import ru.weltelor.android.auto.api.auto.SearchQueriesApi;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseSearchCountNew;
import ru.weltelor.android.auto.app.TaggedCallable;
import ru.weltelor.android.auto.model.objects.Query;
import ru.weltelor.android.utils.library.DateUtils;

public final class DataLoadCallback implements TaggedCallable {
    final QueryRepository repository;

    final Query query;

    public DataLoadCallback(QueryRepository repository, Query query) {
        this.repository = repository;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        // Example: with PERIOD 300, a query last updated at second 1000 is fetched again from
        // second 1300 on; at 1250 the cached count is returned.
        if (repository.queryPrefs.isUpdateNeeded(query.getQueryId())) {
            SearchQueriesApi api = repository.api;
            RubricParams rubricParams = RubricParams.createFromRubrics(query.getRubric(), query.getSubrubric());
            long queryId = query.getQueryId();
            long lastDate = repository.queryPrefs.getLastDate(query.getQueryId());
            Params params = rubricParams.toParams();
            params.addLongParam("query", queryId);
            params.addLongParam("LastDate", lastDate);
            ApiRequest request = new ApiRequest("SearchCountNew", params,
                    ResponseSearchCountNew.class, "Auto_Queries_CountNew");
            long newCount = api.getClient().execute(request, ResponseSearchCountNew.class).searchCount;
            // Only dateUpdate and countNew change here. lastDate stays put, so each later request
            // still sends the same starting date.
            repository.queryPrefs.saveCount(query.getQueryId(), newCount,
                    DateUtils.toEpochSeconds(DateUtils.currentCalendar()));
        }
        return repository.queryPrefs.getCountNew(query.getQueryId());
    }

    @Override
    public Object getTag() {
        return "Auto_Queries_CountNew";
    }
}
