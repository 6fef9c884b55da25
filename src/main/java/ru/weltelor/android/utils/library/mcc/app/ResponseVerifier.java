package ru.weltelor.android.utils.library.mcc.app;

import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.response.StatusResponse;
import ru.weltelor.android.utils.library.mcc.api.ResultCode;

/**
 * MCC response verifier. Checks the result code of each response.
 * If the result code is a value other than {@link ResultCode#OK}
 * then it throws {@link MccApiException}
 * */
public final class ResponseVerifier implements ApiExecutor.ResultHandler
{
    /**
     * Never returns false. Any result code other than OK throws MccApiException with the server's
     * error message, so callers only ever see true.
     */
    @Override
    public final boolean handle(final StatusResponse response) throws MccApiException
    {
        final ResultCode resultCode = ResultCode.fromCode(response.errorCode);
        if (resultCode != ResultCode.OK) {
            throw new MccApiException(resultCode, response.errorMessage);
        }
        return true;
    }
}
