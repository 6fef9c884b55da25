/*
 * Reads profile data from a status response with a generic model parser set to the key profile and
 * the ProfileData class.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.ModelParser;
import ru.weltelor.android.auto.model.objects.ProfileData;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseProfileData extends StatusResponse {
	public ProfileData profileData;
	
	/**
	 * Besides I/O and JSON errors, the throws clause passes reflection-related exceptions up to
	 * the caller, who must handle them.
	 */
	public ResponseProfileData(ResponseBody response) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
		super(response);
		
		ModelParser<ProfileData> parser = new ModelParser<ProfileData>("profile", ProfileData.class);
		parseFields(parser);
		profileData = parser.payload;
	}

}
