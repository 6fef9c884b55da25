/*
 * Fetches the query list from the Queries endpoint, registers each query's id in the app's query
 * preferences and returns the resulting SearchState. The base loader wraps that state or the
 * failure in a TimedResult.
 */
package ru.weltelor.android.auto.ui.loaders;

import android.content.Context;

import java.util.ArrayList;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.SearchQueriesApi;
import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseQueries;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.model.objects.Query;
import ru.weltelor.android.auto.model.objects.SearchState;

public final class QueriesLoader extends ApiResultLoader {

    @Override
    protected Object fetchData() throws Exception {
        // The request goes straight through the API's executor with the Auto_Queries_List tag, the
        // same tag that onCanceled uses to cancel it.
        SearchState state = queriesApi.getExecutor().execute(
                new ApiRequest<ResponseQueries>(
                        "Queries",
                        BaseParams.createFromApp().toParams(),
                        ResponseQueries.class,
                        "Auto_Queries_List"
                ),
                ResponseQueries.class).queries;
        ArrayList<Long> ids = new ArrayList<Long>();
        for (Query query: state.queries) {
            ids.add(query.getQueryId());
        }
        // Runs on the background thread before delivery, and only when the request succeeded; an
        // exception above skips it. An empty list passes an empty id list.
        App.getQueryPreferences().initQueries(ids);
        return state;
    }

    @Override
    public void onCanceled(Object data) {
        TimedResult result = (TimedResult) data;
        queriesApi.cancelRequest("Auto_Queries_List");
        super.onCanceled(result);
    }

    public QueriesLoader(Context context) {
        super(context);
    }

    SearchQueriesApi queriesApi = new SearchQueriesApi(App.getApiExecutor());


}
