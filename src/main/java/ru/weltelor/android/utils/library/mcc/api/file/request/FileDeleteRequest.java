/*
 * Describes the request that removes one uploaded file. key and uuid are posted to DELETE_URL, the
 * version goes in the URL, and the reply is parsed as a SimpleResponse.
 */
package ru.weltelor.android.utils.library.mcc.api.file.request;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.request.ApiRequest;
import ru.weltelor.android.utils.library.api.response.ApiResponse;
import ru.weltelor.android.utils.library.api.response.SimpleResponse;
import ru.weltelor.android.utils.library.mcc.api.file.FileApi;

/**
 * удаление файла с сервера
 */
public final class FileDeleteRequest extends ApiRequest {

    /**
     * Fixed once, when this class initializes, so later changes to FileApi.BASE_URL do not reach
     * it.
     */
    public static final String DELETE_URL = FileApi.BASE_URL + "delete";

    public FileDeleteRequest(String version,
                             String key,
                             String uuid,
                             Object tag) {
        method = 1;
        url = DELETE_URL;
        addUrlParam("v", version);
        addPostParam("key", key);
        addPostParam("uuid", uuid);
        // system
        this.tag = tag;
    }

    @Override
    protected final ApiResponse parseResponse(ResponseBody response) throws IOException, JSONException {
        return new SimpleResponse(response);
    }

}
