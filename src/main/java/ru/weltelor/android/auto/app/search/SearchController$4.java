package ru.weltelor.android.auto.app.search;

import android.text.TextUtils;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.api.auto.AutoSearchApi;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseSnapshotList;

// snapshot запрос списка объявлений
public final class SearchController$4
    implements Callable
{
    final SearchController controller;
    final RubricParams rubricParams;
    final Params filterParams;
    final String searchKey;

    public SearchController$4(SearchController searchcontroller, RubricParams rubricparams, Params params, String s)
    {
        controller = searchcontroller;
        rubricParams = rubricparams;
        filterParams = params;
        searchKey = s;
    }

    @Override
    public final Object call()
        throws Exception
    {
        AutoSearchApi api = controller.api;
        RubricParams rubricparams = rubricParams;
        Params params = filterParams;
        String s = searchKey;
        Params params1 = rubricparams.toParams();
        // Filter params are added after the rubric params, into the same set.
        params1.addParams(params);
        // An empty or null key is left out, so the request is a plain filter search.
        if (!TextUtils.isEmpty(s))
        {
            // Only a non-empty search key is sent, as "ss_key".
            params1.addParam("ss_key", s);
        }
        // The request is tagged "Auto_Search_List_Snapshot", and only the snapshots list is
        // returned.
        ApiRequest apirequest = new ApiRequest("SearchSnapshot", params1, ResponseSnapshotList.class, "Auto_Search_List_Snapshot");
        return api.getClient().execute(apirequest, ResponseSnapshotList.class).snapshots;
    }
}
