/*
 * Runs the two inline location calls through the shared ApiExecutor. query and subordinateObjects
 * each build a request tagged with a fixed id ("Location_Inline_Query" or
 * "Location_Inline_Subordinate"). They pass it to mApiExecutor.execute with the expected response
 * class and return the result object that response parsed. cancel passes its id straight to the
 * executor, and those same fixed strings are what the requests store as mID.
 */
package ru.weltelor.android.location.library.api.inline;

import ru.weltelor.android.location.library.api.inline.request.InlineQueryRequest;
import ru.weltelor.android.location.library.api.inline.request.InlineSubordinateRequest;
import ru.weltelor.android.location.library.api.inline.response.ResponseQuery;
import ru.weltelor.android.location.library.api.inline.response.ResponseSubordinateObjects;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.ApiService;

public final class InlineService extends ApiService {

    public InlineService(final ApiExecutor apiExecutor) {
        super(apiExecutor);
    }

    /**
     * Sends a type=query call. An empty query or typeIn, a limit of 0 or less, and a level of -1
     * or less are left out of the request. Any exception from the executor propagates to the
     * caller.
     */
    public final InlineQueryResult query(final String parent,
                                         final String query,
                                         final String typeIn,
                                         final int limit,
                                         final long level) throws Exception {
        InlineQueryRequest request = new InlineQueryRequest(parent, query, typeIn, limit, level, "Location_Inline_Query");
        ResponseQuery response = mApiExecutor.execute(request, ResponseQuery.class);
        return response.result;
    }

    /**
     * Works like query but with type=subordinate_objects. isImportant and showTree add important=1
     * and tree=1 only when true. The result carries items, a count and a group map.
     */
    public final InlineSubordinateResult subordinateObjects(final String parent,
                                                            final String query,
                                                            final String typeIn,
                                                            final int limit,
                                                            final long level,
                                                            final boolean isImportant,
                                                            final boolean showTree) throws Exception {
        InlineSubordinateRequest request = new InlineSubordinateRequest(parent, query, typeIn, limit, level,
                isImportant, showTree, "Location_Inline_Subordinate");
        ResponseSubordinateObjects response = mApiExecutor.execute(request, ResponseSubordinateObjects.class);
        return response.result;
    }

    /**
     * Cancels the running requests with this id; their tasks end without a result.
     */
    public final void cancel(final String apiId) {
        mApiExecutor.cancel(apiId);
    }
}
