/*
 * Reads a captcha URI from a status response through a keyed-value parser set to the key URI.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.KeyedValueResponse;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseCaptchaURI extends StatusResponse {
	public String uri = "";
	
	public ResponseCaptchaURI(ResponseBody response) throws IOException, JSONException {
		super(response);
		
		KeyedValueResponse parser = new KeyedValueResponse("URI");
        parseFields(parser);
        // Without a value the URI stays the empty string instead of null.
        if (parser.value != null) {
        	uri = parser.value.toString(); 
        }
	}

}
