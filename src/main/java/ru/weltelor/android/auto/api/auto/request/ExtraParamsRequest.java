/*
 * Extends ApiRequest with a second set of pairs, added through addBodyPair instead of addPair
 * after method is set to 1. The second constructor builds everything through the first and then
 * attaches a file under the name "file" with the given media type.
 */
package ru.weltelor.android.auto.api.auto.request;

import android.support.v4.util.Pair;

import java.io.File;

import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public final class ExtraParamsRequest extends ApiRequest {

    public ExtraParamsRequest(String action, Params params,
                              Params extraParams,
                              Class<? extends StatusResponse> responseClass, String tag) {
        super(action, params, responseClass, tag);
        method = 1;

        for (Pair<String, String> p : extraParams.pairs) {
            addBodyPair(p);
        }

        this.responseClass = responseClass;
    }

    public ExtraParamsRequest(String action, Params params,
                              Params extraParams, File mediaFile,
                              String mediaType, Class<? extends StatusResponse> responseClass, String tag) {
        this(action, params, extraParams, responseClass, tag);
        addFile("file", mediaFile, mediaType);
    }

}
