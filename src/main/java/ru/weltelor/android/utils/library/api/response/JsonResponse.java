/*
 * Parses the response body as one JSON object and hands it to a JsonConsumer.
 */
package ru.weltelor.android.utils.library.api.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.parser.JsonConsumer;

public class JsonResponse extends BodyResponse {
    public JSONObject json = null;

    public JsonResponse(ResponseBody rawResponse) {
        super(rawResponse);
    }

    @Deprecated
    public JsonResponse(InputStream stream) {
        super(stream);
    }

    /**
     * Streams are closed in finally even when reading or parsing throws; the consumer runs only
     * after a successful parse, and json stays null otherwise.
     */
    protected final void parseJson(JsonConsumer consumer) throws IOException, JSONException {
        try {
            json = new JSONObject(readBody());
        } finally {
            closeStreams();
        }
        consumer.parse(json);
    }
}
