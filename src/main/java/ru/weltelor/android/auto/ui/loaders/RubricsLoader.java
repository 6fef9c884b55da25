/*
 * Loads the rubric list from the Rubrics endpoint, with parameters built from the app's config id
 * and an empty second value, and relies on the base loader for error codes and messages.
 */
package ru.weltelor.android.auto.ui.loaders;

import android.content.Context;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.AutoUserApi;
import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseRubrics;
import ru.weltelor.android.auto.app.TimedResult;

public final class  RubricsLoader extends ApiResultLoader {

    @Override
    protected Object fetchData() throws Exception {
        // Only the rubrics field of the parsed ResponseRubrics is returned; the request carries
        // the Auto_Rubrics tag that onCanceled cancels.
        return (rubricsApi).getExecutor().execute(new ApiRequest<ResponseRubrics>("Rubrics", new BaseParams(App.getConfigId(), "").toParams(), ResponseRubrics.class, "Auto_Rubrics"), ResponseRubrics.class).rubrics;
    }

    @Override
    public void onCanceled(Object data) {
        TimedResult result = (TimedResult) data;
        rubricsApi.cancelRequest("Auto_Rubrics");
        super.onCanceled(result);
    }

    public RubricsLoader(Context context) {
        super(context);
    }

    AutoUserApi rubricsApi = new AutoUserApi(App.getApiExecutor());

}
