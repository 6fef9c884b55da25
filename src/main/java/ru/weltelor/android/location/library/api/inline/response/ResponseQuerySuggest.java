/*
 * Wraps an inline suggest reply. After the StatusResponse constructor gets the body, an
 * InlineSuggestParser is filled by parseFields, and its count and suggestion list are moved into a
 * new InlineSuggestResult kept privately.
 */
package ru.weltelor.android.location.library.api.inline.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.location.library.api.inline.InlineSuggestResult;
import ru.weltelor.android.location.library.api.inline.parse.InlineSuggestParser;
import ru.weltelor.android.utils.library.api.response.StatusResponse;

public class ResponseQuerySuggest extends StatusResponse {

    private InlineSuggestResult suggestions;

    public ResponseQuerySuggest(final ResponseBody response) throws IOException, JSONException {
        super(response);
        suggestions = new InlineSuggestResult();
        InlineSuggestParser parser = new InlineSuggestParser();
        parseFields(parser);
        suggestions.setCount(parser.count);
        // The parser's ArrayList is handed over by reference, replacing the empty list the result
        // was created with.
        suggestions.setSuggestions(parser.items);
    }
}
