package ru.weltelor.android.auto.app.myads;

import ru.weltelor.android.auto.api.auto.AdsManagementApi;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseSaveRemark;
import ru.weltelor.android.auto.app.TaggedCallable;

public final class MyAdsManager$5 implements TaggedCallable {
    final MyAdsManager manager;
    final RubricParams rubricParams;
    final long advId;
    final String remark;

    public MyAdsManager$5(MyAdsManager manager, RubricParams rubricParams, long advId, String remark) {
        this.manager = manager;
        this.rubricParams = rubricParams;
        this.advId = advId;
        this.remark = remark;
    }

    public Object getTag() {
        return "Auto_Favs_Remark";
    }

    /**
     * Rubric parameters plus "AdvID" and "remark" are sent to the server. The value returned is
     * the remark from the response rather than the one passed in.
     */
    public Object call()
            throws Exception {
        AdsManagementApi api = manager.api;
        Params params = rubricParams.toParams();
        params.addLongParam("AdvID", advId);
        params.addParam("remark", remark);
        // The request tag equals getTag's value and should change with it.
        ApiRequest request = new ApiRequest("Favorites_Remark", params, ResponseSaveRemark.class, "Auto_Favs_Remark");
        return api.getClient().execute(request, ResponseSaveRemark.class).remarkSaved;
    }
}
