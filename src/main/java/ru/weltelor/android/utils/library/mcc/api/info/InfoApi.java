/*
 * Fetches terms of use, app config and services info through the shared executor, each at API
 * version "1" with the form factor as input. Every method builds its request, executes it, may
 * notify a callback and returns the parsed payload. They differ in callback rules: terms of use
 * calls back only on error code 0 and accepts a null callback. App config and services call back
 * on every reply and dereference the callback without a null check.
 */
package ru.weltelor.android.utils.library.mcc.api.info;

import android.support.annotation.NonNull;

import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.BaseApi;
import ru.weltelor.android.utils.library.api.response.ResponseCallback;
import ru.weltelor.android.utils.library.api.response.SimpleResponse;
import ru.weltelor.android.utils.library.mcc.api.info.config.AppConfigResponse;
import ru.weltelor.android.utils.library.mcc.api.info.request.AppConfigRequest;
import ru.weltelor.android.utils.library.mcc.api.info.request.ServicesRequest;
import ru.weltelor.android.utils.library.mcc.api.info.request.TermsOfUseRequest;
import ru.weltelor.android.utils.library.mcc.api.info.response.ResponseServices;
import ru.weltelor.android.utils.library.mcc.api.info.response.ResponseTermOfUse;

/**
 * загрузка данных, связанных с информацией о доменах
 */
public final class InfoApi extends BaseApi {

    public static String BASE_URL = "https://mcc.example/api/info/";

    public InfoApi(@NonNull ApiExecutor executor) {
        super(executor);
    }

    public final String getTermsOfUse(final int formFactor,
                                      final ResponseCallback<ResponseTermOfUse> callback
    ) throws Exception {
        final TermsOfUseRequest r = new TermsOfUseRequest(
                "1",
                formFactor,
                "Mcc_Info_TermsOfUse");
        final ResponseTermOfUse value = executor.execute(r, ResponseTermOfUse.class);
        // The callback runs only when errorCode is 0 and a callback was given; termsOfUse is
        // returned in both cases.
        if ((value.errorCode == (long) 0) && (callback != null)) {
            callback.onResponse(value);
        }
        return value.termsOfUse;
    }

    public final <T extends AppConfig> T getAppConfig(final int formFactor,
                                                      final int appVersion,
                                                      final AppConfigResponse<T> configResponse,
                                                      final ResponseCallback<SimpleResponse> callback
    ) throws Exception {
        final AppConfigRequest r = new AppConfigRequest(
                "1",
                formFactor,
                appVersion,
                "Mcc_Info_AppConfig");
        final SimpleResponse value = executor.execute(r, SimpleResponse.class);
        // The reply's raw JSON goes to the caller's configResponse, which builds a config only
        // when its errorCode is 0. On any other code getConfig returns null, while the callback
        // below still fires.
        configResponse.parseJson(value.json);
        callback.onResponse(value);
        return configResponse.getConfig();
    }

    public final ServicesInfo getServices(final int formFactor,
                                          final ResponseCallback<ResponseServices> callback
    ) throws Exception {
        final ServicesRequest r = new ServicesRequest(
                "1",
                formFactor,
                "Mcc_Info_Services");
        final ResponseServices value = executor.execute(r, ResponseServices.class);
        // callback сработает всегда
        callback.onResponse(value);
        return value.servicesInfo;
    }

}
