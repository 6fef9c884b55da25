/*
 * Reads snapshots into an ExtendedAdvGroup from a status response by running a search-list parser
 * over the body and keeping its search result.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.SearchAdvListResponse;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseSnapshotList extends StatusResponse {
	public ExtendedAdvGroup snapshots;
	
	public ResponseSnapshotList(ResponseBody response)
			throws IOException, JSONException {
		super(response);
		
		SearchAdvListResponse parser = new SearchAdvListResponse();
        parseFields(parser);
        // Assigned after parseFields, so the search result has been filled from the body.
        snapshots = parser.searchResult;
	}

}
