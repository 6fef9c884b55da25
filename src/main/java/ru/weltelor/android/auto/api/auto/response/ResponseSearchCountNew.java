/*
 * Reads a search result count from a status response through a keyed-value parser set to the key
 * count.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.KeyedValueResponse;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseSearchCountNew extends StatusResponse {
	public long searchCount;

	public ResponseSearchCountNew(ResponseBody response) throws IOException, JSONException {
		super(response);

		KeyedValueResponse parser = new KeyedValueResponse("count");
		parseFields(parser);

		// Without a value the count stays 0; "250" parses to 250, and non-numeric text throws
		// NumberFormatException.
		if (parser.value != null)
			searchCount = Long.parseLong(parser.value.toString());
	}

}
