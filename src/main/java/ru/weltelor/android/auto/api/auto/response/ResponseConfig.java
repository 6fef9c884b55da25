/*
 * Reads a filter catalogue from a status response by running a dictionary parser over the body and
 * keeping its dictionaries result.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.DictionaryParser;
import ru.weltelor.android.auto.model.objects.FilterCatalog;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseConfig extends StatusResponse {

	public FilterCatalog config;

	public ResponseConfig(ResponseBody response) throws IOException,
			JSONException {
		super(response);

        DictionaryParser parser = new DictionaryParser();
        parseFields(parser);
        // Read only after parseFields has run, so the parser's result is in place.
        config = parser.dictionaries;
	}

}
