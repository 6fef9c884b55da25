package ru.weltelor.android.auto.app.myads;

import ru.weltelor.android.auto.api.auto.AdsManagementApi;
import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.request.ExtraParamsRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseAdvertisementId;
import ru.weltelor.android.auto.app.TaggedCallable;

public final class MyAdsManager$1 implements TaggedCallable {
    final MyAdsManager manager;
    final Params params;

    public MyAdsManager$1(MyAdsManager manager, Params params) {
        this.manager = manager;
        this.params = params;
    }

    public Object getTag() {
        return "Auto_My_Add";
    }

    /**
     * The base app parameters and the advertisement's own parameters go as two separate sets
     * through ExtraParamsRequest. The result is the advertisementId from the response.
     */
    public Object call()
            throws Exception {
        AdsManagementApi api = manager.api;
        BaseParams baseParams = BaseParams.createFromApp();
        Params advertParams = params;
        ExtraParamsRequest request = new ExtraParamsRequest("AddAdvertisement", baseParams.toParams(), advertParams,
                ResponseAdvertisementId.class, "Auto_My_Add");
        // The request tag matches getTag.
        return api.getClient().execute(request, ResponseAdvertisementId.class).advertisementId;
    }
}
