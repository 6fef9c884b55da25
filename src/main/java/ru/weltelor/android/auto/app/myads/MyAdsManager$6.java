package ru.weltelor.android.auto.app.myads;

import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.app.TaggedCallable;

public final class MyAdsManager$6 implements TaggedCallable {
    final MyAdsManager manager;
    final BaseParams params;

    public MyAdsManager$6(MyAdsManager manager, BaseParams params) {
        this.manager = manager;
        this.params = params;
    }

    public Object getTag() {
        return "Auto_My_Profile";
    }

    /**
     * The caller supplies the parameters here, unlike the stat request, which builds them with
     * BaseParams.createFromApp.
     */
    public Object call()
            throws Exception {
        return manager.api.getProfile(params);
    }
}
