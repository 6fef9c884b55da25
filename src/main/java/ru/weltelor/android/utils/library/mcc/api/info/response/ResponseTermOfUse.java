/*
 * Wraps the terms-of-use reply. After StatusResponse handles the body, a TermsOfUseParser is fed
 * the fields and its termsOfUse string is copied out.
 */
package ru.weltelor.android.utils.library.mcc.api.info.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.response.StatusResponse;
import ru.weltelor.android.utils.library.mcc.api.info.config.TermsOfUseParser;

/**
 * Ответ сервера для запроса условий использования.
 */
public class ResponseTermOfUse extends StatusResponse {

    public String termsOfUse;

    public ResponseTermOfUse(final ResponseBody pResponse) throws IOException, JSONException {
        super(pResponse);

        // The text is copied only after parseFields has run on the parser.
        final TermsOfUseParser parser = new TermsOfUseParser();
        parseFields(parser);
        termsOfUse = parser.termsOfUse;
    }
}
