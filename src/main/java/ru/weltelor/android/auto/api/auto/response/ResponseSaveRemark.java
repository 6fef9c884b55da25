/*
 * Reads whether a remark was saved from a status response through a keyed-value parser set to the
 * key remark.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.KeyedValueResponse;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseSaveRemark extends StatusResponse {
	public boolean remarkSaved;
	
	public ResponseSaveRemark(ResponseBody response)
			throws IOException, JSONException {
		super(response);

		KeyedValueResponse parser = new KeyedValueResponse("remark");
        parseFields(parser);
        
        // Only the text "true", in any letter case, yields true; anything else, or no value,
        // leaves false.
        if (parser.value != null) {
        	remarkSaved = Boolean.parseBoolean(parser.value.toString());
        }
	}

}
