/*
 * Reads an advertisement identifier from a status response by running a keyed-value parser for
 * AdvID over the body.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.KeyedValueResponse;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseAdvertisementId extends StatusResponse {
	public long advertisementId;
	
	public ResponseAdvertisementId(ResponseBody response)
			throws IOException, JSONException {
		super(response);
		
		KeyedValueResponse parser = new KeyedValueResponse("AdvID");
        parseFields(parser);
        
        // A missing value leaves the identifier at 0; "42" becomes 42, while non-numeric text
        // throws NumberFormatException.
        if (parser.value != null) {
        	advertisementId = Long.parseLong(parser.value.toString());
        }
	}

}
