/*
 * Builds the subordinate-objects call on the same inline endpoint as InlineQueryRequest. It sends
 * the same optional parent, query, type_in, limit and level parameters, plus two boolean flags. It
 * stores apiId as mID, and parseResponse turns the body into a ResponseSubordinateObjects.
 */
package ru.weltelor.android.location.library.api.inline.request;

import android.text.TextUtils;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.inline.response.ResponseSubordinateObjects;
import ru.weltelor.android.utils.library.api.request.ApiRequest;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;

public final class InlineSubordinateRequest extends ApiRequest {

    public InlineSubordinateRequest(final String parent,
                                    final String query,
                                    final String recordType,
                                    final int limit,
                                    final long level,
                                    final boolean isImportant,
                                    final boolean showTree,
                                    final String apiId) {
        url = "https://api.example/service/api/location/inline";

        // This type value is the only parameter that separates this call from the query call on
        // the shared URL.
        addParam("type", "subordinate_objects");

        // parent is added unconditionally, unlike the filters below.
        addParam("parent", parent);
        if (!TextUtils.isEmpty(query)) {
            addParam("query", query);
        }
        if (!TextUtils.isEmpty(recordType)) {
            addParam("type_in", recordType);
        }
        // As in the query request, a limit of 0 or less is omitted, while a level of 0 is still
        // sent.
        if (limit > 0) {
            addParam("limit", String.valueOf(limit));
        }
        if (level > -1) {
            addParam("level", String.valueOf(level));
        }
        // The flags are sent as 1 only when true, and false sends nothing rather than 0. For
        // example, isImportant=true with showTree=false adds only important=1.
        if (isImportant) {
            addParam("important", "1");
        }
        if (showTree) {
            addParam("tree", "1");
        }

        mID = apiId;
    }

    @Override
    protected final ResponseMetadata parseResponse(final ResponseBody response) throws IOException, JSONException {
        return new ResponseSubordinateObjects(response);
    }
}
