/*
 * Saves and deletes stored search queries through the executor inherited from BaseApi. Saving
 * merges the rubric parameters, the caller's filter parameters and a "name" entry into one request
 * and returns the new query's ID. Deleting sends a "QueryIDs" list on top of the base parameters
 * and returns the server's deleted value. Neither method keeps state between calls.
 */
package ru.weltelor.android.auto.api.auto;

import java.util.List;

import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseDeleted;
import ru.weltelor.android.auto.api.auto.response.ResponseSearchSaveQuery;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.BaseApi;

public final class SearchQueriesApi extends BaseApi {
    public SearchQueriesApi(ApiExecutor executor) {
        super(executor);
    }

    public final long saveSearchQuery(RubricParams rubricParams, Params params, String queryName) throws Exception {
        Params apiParams = rubricParams.toParams();
        // The filter params are added after the rubric params, and the name comes last.
        apiParams.addParams(params);
        apiParams.addParam("name", queryName);
        ApiRequest request = new ApiRequest("Search_SaveQuery", apiParams, ResponseSearchSaveQuery.class, "Auto_Queries_Save");
        // The returned value is the savedQueryId field, which identifies the query for a later
        // deleteQueries call.
        return getExecutor().execute(request, ResponseSearchSaveQuery.class).savedQueryId;
    }

    public final long deleteQueries(BaseParams baseParams, List<Long> list) throws Exception {
        Params apiParams = baseParams.toParams();
        // The IDs go out as one list parameter named "QueryIDs".
        apiParams.addListParams("QueryIDs", list);
        ApiRequest request = new ApiRequest("Queries_Delete", apiParams, ResponseDeleted.class, "Auto_Queries_Delete");
        return getExecutor().execute(request, ResponseDeleted.class).deleted;
    }
}
