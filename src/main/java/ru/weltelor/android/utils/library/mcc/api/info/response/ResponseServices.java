/*
 * Wraps the services reply. StatusResponse handles the body first, then a ServicesParser is run
 * over the fields, and the parser's servicesInfo is exposed as a public field.
 */
package ru.weltelor.android.utils.library.mcc.api.info.response;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.response.StatusResponse;
import ru.weltelor.android.utils.library.mcc.api.info.ServicesInfo;
import ru.weltelor.android.utils.library.mcc.api.info.config.ServicesParser;

/**
 * Ответ сервера для запроса списка сервисов.
 */
public class ResponseServices extends StatusResponse {

    public ServicesInfo servicesInfo;

    public ResponseServices(final ResponseBody pResponse) throws IOException, JSONException {
        super(pResponse);

        // parseFields fills the parser, so servicesInfo can only be read from it after that call
        // returns.
        final ServicesParser parser = new ServicesParser();
        parseFields(parser);
        servicesInfo = parser.servicesInfo;
    }
}
