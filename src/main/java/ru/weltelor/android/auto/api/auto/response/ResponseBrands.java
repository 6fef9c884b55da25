/*
 * Reads a brand catalogue from a status response: a brands parser is run over the body, and its
 * result replaces the field's initial value.
 */
package ru.weltelor.android.auto.api.auto.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONException;

import ru.weltelor.android.auto.api.auto.parsers.BrandsParser;
import ru.weltelor.android.auto.model.objects.Brand;
import ru.weltelor.android.auto.model.objects.Brands;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseBrands extends StatusResponse {
	/**
	 * Starts as an empty Brands with an empty ordered map until the constructor overwrites it.
	 */
	private Brands brands = new Brands("", "", new LinkedHashMap<String, Brand>());
	
	public ResponseBrands(ResponseBody response) throws IOException, JSONException {
		super(response);

		BrandsParser parser = new BrandsParser();
        parseFields(parser);
        brands = parser.brands;
	}
}
