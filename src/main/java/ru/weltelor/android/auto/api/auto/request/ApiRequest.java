/*
 * Builds a request against App's base URL that always carries the action and the app code "v"
 * first, followed by every pair of the given Params in order. The response class is stored so
 * ReflectiveRequest can build the result from the response body.
 */
package ru.weltelor.android.auto.api.auto.request;

import android.support.v4.util.Pair;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ApiRequest<T extends StatusResponse> extends ReflectiveRequest {

    public ApiRequest(String action, Params params,
                      Class<? extends StatusResponse> responseClass,
                      String tag) {
        this.url = App.getBaseUrl();
        this.appName = App.getAppName();
        addParam("action", action);
        addParam("v", App.getAppCode());

        for (Pair<String, String> p : params.pairs) {
            addPair(p);
        }

        this.responseClass = responseClass;
        this.tag = tag;
    }

}
