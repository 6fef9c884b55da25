/*
 * Reads a prepared photo gallery from a status response by running a gallery parser over the body
 * and keeping its gallery.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.GalleryParser;
import ru.weltelor.android.auto.model.objects.ImageGallery;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponsePreparePhotos extends StatusResponse {
	public ImageGallery preparedPhotos;
	
	public ResponsePreparePhotos(ResponseBody response) throws IOException, JSONException {
		super(response);
		
		GalleryParser parser = new GalleryParser();
		parseFields(parser);
		// Taken after parseFields has fed the body to the parser.
		preparedPhotos = parser.gallery;
	}

}
