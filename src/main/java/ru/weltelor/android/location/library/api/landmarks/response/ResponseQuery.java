/*
 * Wraps a landmarks query response: after the base status handling, the body's fields are parsed
 * into a LandmarkPayload, and its landmarks and total count are copied into a LandmarkData.
 */
package ru.weltelor.android.location.library.api.landmarks.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.landmarks.LandmarkData;
import ru.weltelor.android.location.library.api.landmarks.json.LandmarkPayload;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseQuery extends StatusResponse {

    private LandmarkData data;

    public ResponseQuery(ResponseBody response) throws IOException, JSONException {
        super(response);
        data = new LandmarkData();
        LandmarkPayload lPayload = new LandmarkPayload();
        // parseFields comes from StatusResponse and must run before the payload's fields are
        // copied below.
        parseFields(lPayload);
        data.setLandmarks(lPayload.landmarks);
        data.setCount(lPayload.count);
    }
}
