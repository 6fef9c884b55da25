/*
 * Reads the identifier of a saved search query from a status response through a keyed-value parser
 * set to the key QueryID.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.KeyedValueResponse;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseSearchSaveQuery extends StatusResponse {
	public long savedQueryId;
	
	public ResponseSearchSaveQuery(ResponseBody response)
			throws IOException, JSONException {
		super(response);
		
		KeyedValueResponse parser = new KeyedValueResponse("QueryID");
        parseFields(parser);
        
        // No value leaves the identifier at 0; otherwise the text must parse as a long.
        if (parser.value != null) {
        	savedQueryId = Long.parseLong(parser.value.toString());
        }
	}

}
