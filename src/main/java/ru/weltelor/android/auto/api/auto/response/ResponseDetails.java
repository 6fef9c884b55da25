/*
 * Reads one advertisement's details from a status response by running an advertisement parser over
 * the body and keeping its advertisement.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.AdvertisementParser;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseDetails extends StatusResponse {
	public Advertisement advertisement;
	
	public ResponseDetails(ResponseBody response)
			throws IOException, JSONException {
		super(response);
		
		AdvertisementParser parser = new AdvertisementParser();
        parseFields(parser);
        // Assigned after parseFields, so the parser has already been fed the body.
        advertisement = parser.advertisement;
	}

}
