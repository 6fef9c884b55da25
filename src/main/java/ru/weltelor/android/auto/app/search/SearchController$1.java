package ru.weltelor.android.auto.app.search;

import ru.weltelor.android.auto.api.auto.AutoSearchApi;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseDetails;
import ru.weltelor.android.auto.app.TaggedCallable;

/**
 * запрос детальной информации по объявлению
 */
public final class SearchController$1 implements TaggedCallable
{
    final SearchController controller;
    final RubricParams rubricParams;

    final long advId;

    /**
     * Captures what call() needs, so the request can run later on another thread.
     */
    public SearchController$1(SearchController searchcontroller, RubricParams rubricparams, long l)
    {
        controller = searchcontroller;
        rubricParams = rubricparams;
        advId = l;
    }

    @Override
    public final Object call()
        throws Exception
    {
        AutoSearchApi api = controller.api;
        RubricParams rubricparams = rubricParams;
        long l = advId;
        // The request starts from the rubric params, and the advert id is added on top of them.
        Params params = rubricparams.toParams();
        params.addLongParam("AdvID", l);
        ApiRequest apirequest = new ApiRequest("Details", params, ResponseDetails.class, "Auto_Search_Details");
        // Only the advertisement is returned; the rest of ResponseDetails is dropped.
        return api.getClient().execute(apirequest, ResponseDetails.class).advertisement;
    }

    @Override
    public final Object getTag()
    {
        // Same string as the request tag above, so this task and its request can be matched by
        // tag.
        return "Auto_Search_Details";
    }
}
