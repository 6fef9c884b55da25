/*
 * Reads the user's status from a status response by running a user-status parser over the body and
 * keeping its status.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.UserStatusParser;
import ru.weltelor.android.auto.model.objects.MyStatus;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseMyStat extends StatusResponse {
	public MyStatus myStatus;
	
	public ResponseMyStat(ResponseBody response) throws IOException, JSONException {
		super(response);
		
		UserStatusParser parser = new UserStatusParser();
        parseFields(parser);
        // Assigned after parseFields, so the parser's status has been filled from the body.
        myStatus = parser.status;
	}

}
