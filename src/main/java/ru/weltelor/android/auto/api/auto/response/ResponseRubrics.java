/*
 * Reads rubric counters into a CounterMap from a status response by running a stats parser over
 * the body.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.StatsResponse;
import ru.weltelor.android.auto.model.objects.CounterMap;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseRubrics extends StatusResponse {
	public CounterMap rubrics;
	
	public ResponseRubrics(ResponseBody response) throws IOException, JSONException {
		super(response);
		
		StatsResponse parser = new StatsResponse();
        parseFields(parser);
        // The parser's stats are read after parseFields has run.
        rubrics = parser.stats;
	}

}
