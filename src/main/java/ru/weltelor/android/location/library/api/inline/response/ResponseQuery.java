/*
 * Wraps an inline query reply. After the StatusResponse constructor gets the body, an
 * InlineQueryParser is filled by parseFields, and its count and items are moved into a new
 * InlineQueryResult. InlineService returns that result to callers.
 */
package ru.weltelor.android.location.library.api.inline.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.inline.InlineQueryResult;
import ru.weltelor.android.location.library.api.inline.parse.InlineQueryParser;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseQuery extends StatusResponse {

    public InlineQueryResult result;

    public ResponseQuery(final ResponseBody response) throws IOException, JSONException {
        super(response);
        result = new InlineQueryResult();
        InlineQueryParser parser = new InlineQueryParser();
        parseFields(parser);
        result.setCount(parser.count);
        // The parser's list reference itself becomes the result's items, replacing the empty list
        // the result started with.
        result.setItems(parser.items);
    }
}
