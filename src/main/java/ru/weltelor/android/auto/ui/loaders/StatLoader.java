/*
 * Loads data through AdsManagementApi.getStat with parameters built from the app, and relies on
 * the base loader to turn failures into error codes and messages.
 */
package ru.weltelor.android.auto.ui.loaders;

import android.content.Context;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.AdsManagementApi;
import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.app.TimedResult;

public final class StatLoader extends ApiResultLoader {

    @Override
    protected Object fetchData() throws Exception {
        return api.getStat(BaseParams.createFromApp());
    }

    @Override
    public void onCanceled(Object data) {
        TimedResult result = (TimedResult) data;
        // Cancels requests tagged Auto_My_Stat before the base cancel handling runs.
        api.cancelRequest("Auto_My_Stat");
        super.onCanceled(result);
    }

    public StatLoader(Context context) {
        super(context);
    }

    AdsManagementApi api = new AdsManagementApi(App.getApiExecutor());

}
