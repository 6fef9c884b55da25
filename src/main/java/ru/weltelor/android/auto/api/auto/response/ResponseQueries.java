/*
 * Reads queries into a SearchState from a status response by running a query-list parser over the
 * body and keeping its result.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.QueryListResponse;
import ru.weltelor.android.auto.model.objects.SearchState;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseQueries extends StatusResponse {
	public SearchState queries;
	
	public ResponseQueries(ResponseBody response)
			throws IOException, JSONException {
		super(response);
		
		QueryListResponse parser = new QueryListResponse();
        parseFields(parser);
        // Read after parseFields, so the result has been filled.
        queries = parser.result;
	}

}
