/*
 * Wraps a subordinate-objects reply. After the StatusResponse constructor gets the body, an
 * InlineSubordinateParser is filled by parseFields, and its items, count and group map are moved
 * into a new InlineSubordinateResult. InlineService returns that result to callers.
 */
package ru.weltelor.android.location.library.api.inline.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.inline.InlineSubordinateResult;
import ru.weltelor.android.location.library.api.inline.parse.InlineSubordinateParser;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseSubordinateObjects extends StatusResponse {

    public InlineSubordinateResult result;

    public ResponseSubordinateObjects(final ResponseBody response) throws IOException, JSONException {
        super(response);
        result = new InlineSubordinateResult();
        InlineSubordinateParser parser = new InlineSubordinateParser();
        parseFields(parser);
        // Items, count and map all come from the parser, replacing the empty list and map the
        // result was created with.
        result.setItems(parser.items);
        result.setCount(parser.count);
        result.setMap(parser.map);
    }
}
