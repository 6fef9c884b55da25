/*
 * Describes the terms-of-use call. The constructor sets the URL and the query parameters, and
 * parseResponse turns the returned body into a ResponseTermOfUse, whose termsOfUse field holds the
 * parsed text.
 */
package ru.weltelor.android.utils.library.mcc.api.info.request;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.request.ApiRequest;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;
import ru.weltelor.android.utils.library.mcc.api.info.response.ResponseTermOfUse;

/**
 * Запрос на сервер для получения условий использования.
 */
public final class TermsOfUseRequest extends ApiRequest {

    public static final String PATH = InfoApi.BASE_URL + "termsOfUse";

    /**
     * Конструктор.
     *
     * @param version версия протокола
     * @param factor  форм-фактор устройства
     * @param tag     тэг для отмены запросов
     */
    public TermsOfUseRequest(final String version, final int factor, final Object tag) {
        // The protocol version and form factor are sent as the parameters v and form_factor. The
        // int form factor is sent as its decimal string, so 2 becomes "2".
        url = PATH;
        addParam("v", version);
        addParam("form_factor", String.valueOf(factor));
        this.tag = tag;
    }

    @Override
    protected final ResponseMetadata parseResponse(final ResponseBody response) throws IOException, JSONException {
        // Parsing happens inside the ResponseTermOfUse constructor, so any IOException or
        // JSONException it raises passes straight out of this method.
        return new ResponseTermOfUse(response);
    }
}
