/*
 * JSON response exposing the common status fields errorCode, info and errorMessage, which
 * parseFields fills from an ApiResult.
 */
package ru.weltelor.android.utils.library.api.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.parser.ApiResult;

public class StatusResponse extends JsonResponse {
    public long errorCode;
    public String info;
    public String errorMessage;

    @Deprecated
    public StatusResponse(InputStream stream) {
        super(stream);
    }

    public StatusResponse(ResponseBody rawResponse) {
        super(rawResponse);
    }

    /**
     * The fields keep their defaults, 0 and null, until this runs; parseJson fills the ApiResult
     * first, then its three values are copied over.
     */
    protected final void parseFields(ApiResult apiResult) throws IOException, JSONException {
        super.parseJson(apiResult);
        errorCode = apiResult.errorCode;
        info = apiResult.info;
        errorMessage = apiResult.errorMessage;
    }
}
