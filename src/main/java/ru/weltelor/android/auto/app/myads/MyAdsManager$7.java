package ru.weltelor.android.auto.app.myads;

import android.text.TextUtils;

import ru.weltelor.android.auto.api.auto.AdsManagementApi;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseSnapshotList;
import ru.weltelor.android.auto.app.TaggedCallable;

public final class MyAdsManager$7 implements TaggedCallable {
    final MyAdsManager manager;
    final RubricParams rubricParams;
    final Params params;
    final String label;

    public MyAdsManager$7(MyAdsManager manager, RubricParams rubricParams, Params params, String label) {
        this.manager = manager;
        this.rubricParams = rubricParams;
        this.params = params;
        this.label = label;
    }

    public Object getTag() {
        return "Auto_My_List_Snapshot";
    }

    /**
     * This lists snapshots of the user's own ads. Request parameters start from the rubric, then
     * the caller's params are merged in, and "ss_key" is added last.
     */
    public Object call()
            throws Exception {
        AdsManagementApi api = manager.api;
        Params requestParams = rubricParams.toParams();
        requestParams.addParams(params);
        // the snapshot key is only sent when present
        if (!TextUtils.isEmpty(label)) {
            requestParams.addParam("ss_key", label);
        }
        ApiRequest request = new ApiRequest("MySnapshot", requestParams, ResponseSnapshotList.class, "Auto_My_List_Snapshot");
        // Only the snapshots field of the response is returned. The request tag matches getTag.
        return api.getClient().execute(request, ResponseSnapshotList.class).snapshots;
    }
}
