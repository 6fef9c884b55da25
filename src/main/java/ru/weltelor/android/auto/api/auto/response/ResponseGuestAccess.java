/*
 * Reads a guest-access flag from a status response through a keyed-value parser set to the key
 * guestAccess.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.KeyedValueResponse;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseGuestAccess extends StatusResponse {
	private boolean guestAccess;

	public ResponseGuestAccess(ResponseBody response) throws IOException, JSONException {
		super(response);
		
		KeyedValueResponse parser = new KeyedValueResponse("guestAccess");
        parseFields(parser);
        
        if (parser.value != null) {
        	// parseBoolean is true only for "true" in any letter case, so "1" gives false; no
        	// value also leaves false.
        	guestAccess = Boolean.parseBoolean(parser.value.toString());
        }

	}

}
