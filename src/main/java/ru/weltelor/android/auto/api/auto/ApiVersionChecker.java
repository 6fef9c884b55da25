package ru.weltelor.android.auto.api.auto;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public final class ApiVersionChecker implements ApiExecutor.ResultHandler {
    @Override
    public final boolean handle(StatusResponse response) throws Exception {
        // Any positive error code throws AutoApiException; otherwise the info must equal
        // App.getAppCode(), or a plain Exception is thrown.
        if (response.errorCode > 0) {
            throw new AutoApiException(response.errorCode, response.errorMessage);
        } else if (response.info.equals(App.getAppCode())) {
            return true;
        } else {
            throw new Exception("Version response is " + response.info + ", but API version is " + App.getAppCode());
        }
    }
}
