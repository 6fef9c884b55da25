/*
 * Asks the catalog API for a captcha address, sending the app's config id as regid, and returns
 * the uri field of the parsed response.
 */
package ru.weltelor.android.auto.app.captcha;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.AutoCatalogApi;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.response.ResponseCaptchaURI;

public final class CaptchaUriCall implements Callable<String> {

    final AppComponent component;

    public CaptchaUriCall(AppComponent component) {
        this.component = component;
    }

    @Override
    public final String call() throws Exception {
        // -- Set params
        AutoCatalogApi api = component.api;
        String regId = App.getConfigId();
        Params params = new Params();
        params.addParam("regid", regId);

        // -- Request captcha URI
        ApiRequest request = new ApiRequest("CaptchaURI", params, ResponseCaptchaURI.class, "Auto_Captcha_Uri");
        // Blocks until the client returns; any exception the client throws propagates out of call
        // to whoever runs it.
        ResponseCaptchaURI response = api.getClient().execute(request, ResponseCaptchaURI.class);
        return response.uri;
    }

}
