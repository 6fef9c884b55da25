package ru.weltelor.android.auto.app.myads;

import ru.weltelor.android.auto.api.auto.AdsManagementApi;
import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.request.ExtraParamsRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseAdvertisementId;
import ru.weltelor.android.auto.app.TaggedCallable;

public final class MyAdsManager$9 implements TaggedCallable {
    final MyAdsManager manager;
    final long advId;
    final Params params;

    public MyAdsManager$9(MyAdsManager manager, long advId, Params params) {
        this.manager = manager;
        this.advId = advId;
        this.params = params;
    }

    public Object getTag() {
        return "Auto_My_Edit";
    }

    /**
     * The ad being edited is identified by "AdvID" inside the base parameters, not among the
     * advertisement fields. Those fields go separately as the extra parameter set.
     */
    public Object call()
            throws Exception {
        AdsManagementApi api = manager.api;
        BaseParams baseParams = BaseParams.createFromApp();
        Params advertParams = params;
        Params requestParams = baseParams.toParams();
        requestParams.addLongParam("AdvID", advId);
        ExtraParamsRequest request = new ExtraParamsRequest("EditAdvertisement", requestParams, advertParams,
                ResponseAdvertisementId.class, "Auto_My_Edit");
        // The result is the advertisementId reported by the response. The request tag matches
        // getTag.
        return api.getClient().execute(request, ResponseAdvertisementId.class).advertisementId;
    }
}
