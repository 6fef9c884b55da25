/*
 * Turns any non-zero errorCode in a status response into an AuthApiException carrying that code
 * and message; a zero code passes and returns true. AuthManager installs it in its ApiExecutor.
 */
package ru.weltelor.android.utils.library.authorization.session;

import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.response.StatusResponse;
import ru.weltelor.android.utils.library.authorization.api.AuthApiException;

public final class AuthErrorChecker implements ApiExecutor.ResultHandler {

    @Override
    public final boolean handle(StatusResponse response) throws AuthApiException {
        if (response.errorCode != 0) {
            throw new AuthApiException(response.errorCode, response.errorMessage);
        }
        return true;
    }
}
