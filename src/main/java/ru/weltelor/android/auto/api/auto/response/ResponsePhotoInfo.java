/*
 * Reads one photo's link information from a status response by running an image parser over the
 * body and keeping its image.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.ImageParser;
import ru.weltelor.android.auto.model.objects.ImageLink;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponsePhotoInfo extends StatusResponse {
	public ImageLink photoInfo;
	
	public ResponsePhotoInfo(ResponseBody response) throws IOException, JSONException {
		super(response);
		
		ImageParser parser = new ImageParser();
		parseFields(parser);
		// Read after parseFields, so the image has been parsed.
		photoInfo = parser.image;
	}

}
