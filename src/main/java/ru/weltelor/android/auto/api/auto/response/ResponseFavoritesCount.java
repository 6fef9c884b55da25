/*
 * Reads the favourites count from a status response through a keyed-value parser set to the key
 * count.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.KeyedValueResponse;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseFavoritesCount extends StatusResponse {
	public long favoritesCount;
	
	public ResponseFavoritesCount(ResponseBody response) throws IOException, JSONException {
		super(response);
		
		KeyedValueResponse parser = new KeyedValueResponse("count");
        parseFields(parser);
        
        // No value leaves the count at 0; a value such as "12" parses to 12, and non-numeric text
        // throws.
        if (parser.value != null) {
        	favoritesCount = Long.parseLong(parser.value.toString());
        }

	}

}
