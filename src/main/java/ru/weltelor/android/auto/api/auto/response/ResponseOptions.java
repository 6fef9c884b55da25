/*
 * Reads a list of options from a status response by running an options parser over the body.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.OptionsParser;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseOptions extends StatusResponse {

	/**
	 * A raw List with no element type, set once from the parser's options.
	 */
	private List options;

	public ResponseOptions(ResponseBody response) throws IOException,
			JSONException {
		super(response);

		OptionsParser parser = new OptionsParser();
		parseFields(parser);
		options = parser.options;
	}

}
