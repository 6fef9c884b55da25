/*
 * Reads one query's details from a status response by running a query-details parser over the body
 * and keeping its details.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.QueryDetailsResponse;
import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseQueryDetails extends StatusResponse {
	public QueryDetails queryDetails;
	
	public ResponseQueryDetails(ResponseBody response) throws IOException, JSONException {
		super(response);
		
		QueryDetailsResponse parser = new QueryDetailsResponse();
        parseFields(parser);
        // Assigned after parseFields, so the details are taken once the body is parsed.
        queryDetails = parser.details;
	}

}
