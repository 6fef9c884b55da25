/*
 * Builds the inline query call. The constructor sets the inline endpoint, type=query and the
 * parent. It adds the optional filters only when they carry a value and stores apiId as mID.
 * parseResponse turns the body into a ResponseQuery.
 */
package ru.weltelor.android.location.library.api.inline.request;

import android.text.TextUtils;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.inline.response.ResponseQuery;
import ru.weltelor.android.utils.library.api.request.ApiRequest;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;

public final class InlineQueryRequest extends ApiRequest {

    public InlineQueryRequest(final String parent,
                              final String query,
                              final String recordType,
                              final int limit,
                              final long level,
                              final String apiId) {
        url = "https://api.example/service/api/location/inline";

        addParam("type", "query");

        // parent is added unconditionally, unlike the filters below.
        addParam("parent", parent);
        // TextUtils.isEmpty treats null and an empty string alike, so both leave query out.
        if (!TextUtils.isEmpty(query)) {
            addParam("query", query);
        }
        if (!TextUtils.isEmpty(recordType)) {
            // The record type is sent under type_in, because type already holds the operation
            // name.
            addParam("type_in", recordType);
        }
        if (limit > 0) {
            addParam("limit", String.valueOf(limit));
        }
        // The check lets 0 through, so only -1 and below leave level out. For example, limit 0
        // with level 0 sends level=0 but no limit.
        if (level > -1) {
            addParam("level", String.valueOf(level));
        }

        mID = apiId;
    }

    @Override
    protected final ResponseMetadata parseResponse(final ResponseBody response) throws IOException, JSONException {
        return new ResponseQuery(response);
    }
}
