/*
 * Reads a deleted count from a status response through a keyed-value parser set to the key
 * deleted.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.KeyedValueResponse;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseDeleted extends StatusResponse {
	public long deleted;
	
	public ResponseDeleted(ResponseBody response) throws IOException, JSONException {
		super(response);
		
		KeyedValueResponse parser = new KeyedValueResponse("deleted");
        parseFields(parser);
        
        // With no value the count stays 0; otherwise the text must parse as a long, e.g. "3" gives
        // 3.
        if (parser.value != null) {
        	deleted = Long.parseLong(parser.value.toString());
        }
	}

}
