/*
 * Reads the result of prolonging advertisements from a status response by running an update-info
 * parser and keeping its Span.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.UpdateInfoParser;
import ru.weltelor.android.auto.model.objects.Span;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseProlongAdvertisements extends StatusResponse {
	public Span prolongAdvertisements;
	
	public ResponseProlongAdvertisements(ResponseBody response)
			throws IOException, JSONException {
		super(response);

		UpdateInfoParser parser = new UpdateInfoParser();
        parseFields(parser);
        // Assigned after parseFields, so the parser has read the body first.
        prolongAdvertisements = parser.updateInfo;
	}

}
