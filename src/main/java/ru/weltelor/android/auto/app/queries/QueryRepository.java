/*
 * Groups the saved-query data sources: the server api, the per-query counters in QueryPreferences,
 * the guest query store in SearchHistory, and one request executor per operation. The callables
 * and tasks of this package reach api, queryPrefs and rubricPrefs directly through package access.
 * Each executor wraps its own empty loader subtype. Those given a listener share one
 * ResultForwarder built from the api, while clearLoader, stubLoader, deleteLoader, saveLoader and
 * countStateLoader get none. loadDetails is the only method here that runs a request itself.
 */
package ru.weltelor.android.auto.app.queries;

import ru.weltelor.android.auto.api.auto.SearchQueriesApi;
import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseQueryDetails;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.ResultForwarder;
import ru.weltelor.android.auto.app.SingleRequestExecutor;
import ru.weltelor.android.auto.app.TaggedCallable;
import ru.weltelor.android.auto.app.search.SearchHistory;
import ru.weltelor.android.auto.model.objects.Placeholder;
import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.auto.model.objects.RubricRequest;
import ru.weltelor.android.auto.model.objects.SearchState;

public final class QueryRepository {
    protected SearchQueriesApi api;
    protected QueryPreferences queryPrefs;
    protected SearchHistory rubricPrefs;

    private RequestExecutor<Void, SearchState> listLoader;
    public RequestExecutor<Long, Long> newCountLoader;
    public RequestExecutor<RubricRequest, Long> countLoader;
    public RequestExecutor<Void, Long> lastDateLoader;
    public RequestExecutor<Void, Void> clearLoader;
    public RequestExecutor<Void, QueryDetails> detailsLoader;
    private RequestExecutor<Void, Void> stubLoader;
    public RequestExecutor<Void, Void> deleteLoader;
    public RequestExecutor<Void, Void> saveLoader;
    private RequestExecutor<Void, Placeholder> countStateLoader;

    public QueryRepository(SearchQueriesApi api, QueryPreferences queryPrefs, SearchHistory rubricPrefs) {
        this.api = api;
        this.queryPrefs = queryPrefs;
        this.rubricPrefs = rubricPrefs;
        ResultForwarder forwarder = new ResultForwarder(api);

        listLoader = new SingleRequestExecutor<>(new QueryStateLoader(), SearchState.class, false);
        listLoader.listener = forwarder;

        // countLoader takes the QueryNewCountLoader (RubricRequest to Long), and newCountLoader
        // below takes the QueryCountLoader (Long to Long); the pairing follows the type arguments.
        countLoader = new RequestExecutor<>(new QueryNewCountLoader(), Long.class, RubricRequest.class);
        countLoader.listener = forwarder;

        lastDateLoader = new RequestExecutor<>(new QueryLastDateLoader(), Long.class);
        lastDateLoader.listener = forwarder;

        newCountLoader = new RequestExecutor<>(new QueryCountLoader(), Long.class, Long.class);
        newCountLoader.listener = forwarder;

        clearLoader = new RequestExecutor<>(new QueryClearLoader(), Void.class);

        // detailsLoader is the only SingleRequestExecutor here given true as its last argument;
        // the others pass false.
        detailsLoader = new SingleRequestExecutor<>(new QueryDetailsResultLoader(), QueryDetails.class, true);
        detailsLoader.listener = forwarder;

        stubLoader = new RequestExecutor<>(new QueryStubLoader(), Void.class);

        deleteLoader = new SingleRequestExecutor<>(new QueryDeleteLoader(), Void.class, false);
        saveLoader = new SingleRequestExecutor<>(new QueryDetailsLoader(), Void.class, false);

        countStateLoader = new SingleRequestExecutor<>(new QueryListLoader(), Placeholder.class, false);
    }

    /**
     * Runs an anonymous callable through detailsLoader. It fetches the details of query id using
     * the app's base parameters plus "id" and returns only the queryDetails field. The boolean
     * result is whatever detailsLoader.execute reports.
     */
    public boolean loadDetails(final long id) {
        return detailsLoader.execute(new TaggedCallable() {
            @Override
            public Object call() throws Exception {
                SearchQueriesApi queriesApi = api;
                BaseParams baseParams = BaseParams.createFromApp();
                Params params = baseParams.toParams();
                params.addLongParam("id", id);
                ApiRequest request = new ApiRequest("QueryDetails", params, ResponseQueryDetails.class,
                        "Auto_Queries_Details");
                return queriesApi.getClient().execute(request, ResponseQueryDetails.class).queryDetails;
            }

            @Override
            public Object getTag() {
                // Same string as the request's last constructor argument.
                return "Auto_Queries_Details";
            }
        });
    }

    /**
     * Drops the stored counters of the query, so its new-advert count starts again from now.
     */
    public void delete(long id) {
        queryPrefs.removeQuery(id);
    }

    public final class QueryNewCountLoader extends RequestExecutor.ResultObservable<RubricRequest, Long> {
    }

    public final class QueryLastDateLoader extends RequestExecutor.ResultObservable<Void, Long> {
    }

    public final class QueryCountLoader extends RequestExecutor.ResultObservable<Long, Long> {
    }

    public final class QueryClearLoader extends RequestExecutor.ResultObservable<Void, Void> {
    }

    public final class QueryStateLoader extends RequestExecutor.ResultObservable<Void, SearchState> {
    }

    public final class QueryDetailsResultLoader extends RequestExecutor.ResultObservable<Void, QueryDetails> {
    }

    public final class QueryDeleteLoader extends RequestExecutor.ResultObservable<Void, Void> {
    }

    public final class QueryDetailsLoader extends RequestExecutor.ResultObservable<Void, Void> {
    }

    public final class QueryStubLoader extends RequestExecutor.ResultObservable<Void, Void> {
    }

    public final class QueryListLoader extends RequestExecutor.ResultObservable<Void, Placeholder> {
    }
}
