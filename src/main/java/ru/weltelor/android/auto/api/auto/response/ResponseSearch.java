/*
 * Reads search results into an AdvGroup from a status response by running an AdvListResponse
 * parser and keeping its pageInfo.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.AdvListResponse;
import ru.weltelor.android.auto.model.objects.AdvGroup;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseSearch extends StatusResponse {
	private AdvGroup search;

	public ResponseSearch(ResponseBody response) throws IOException,
			JSONException {
		super(response);
		
        AdvListResponse parser = new AdvListResponse();
        parseFields(parser);
        // Assigned after parseFields, so the parser has read the body first.
        search = parser.pageInfo;
	}

}
