/*
 * Wraps a reply that maps string codes to names. The StatusResponse constructor gets the body,
 * then parseFields fills a CodeNameMapModel, and its map is kept in the private codeNames field.
 */
package ru.weltelor.android.location.library.api.address.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.address.parse.CodeNameMapModel;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseMapOfCodeAndName extends StatusResponse {

    private Map<String, String> codeNames;

    public ResponseMapOfCodeAndName(final ResponseBody response) throws IOException, JSONException {
        super(response);
        CodeNameMapModel model = new CodeNameMapModel();
        parseFields(model);
        // The field holds the model's map reference directly, so the map is not copied.
        codeNames = model.codeNames;
    }
}
