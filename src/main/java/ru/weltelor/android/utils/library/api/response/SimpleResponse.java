/*
 * Parses the status fields of a JSON response as soon as it is constructed, so creation itself
 * throws on an unreadable or non-JSON body.
 */
package ru.weltelor.android.utils.library.api.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.parser.ApiResult;

public class SimpleResponse extends StatusResponse {
    public SimpleResponse(ResponseBody rawResponse) throws IOException, JSONException {
        super(rawResponse);
        parseFields(new ApiResult());
    }
}
