package ru.weltelor.android.utils.library.mcc.api.info.request;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.request.ApiRequest;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;
import ru.weltelor.android.utils.library.api.response.SimpleResponse;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;

/**
 * Запрос на сервер для получения конфигурационной информации.
 */
public final class AppConfigRequest extends ApiRequest {

    /**
     * PATH serves as the request URL and as a public constant, and it is built on
     * InfoApi.BASE_URL.
     */
    public static final String PATH = InfoApi.BASE_URL + "appConfig";

    /**
     * Конструктор.
     *
     * @param version     версия протокола
     * @param factor      форм-фактор устройства
     * @param versionCode версия приложения
     * @param tag         тэг для отмены запросов
     */
    public AppConfigRequest(final String version, final int factor, final int versionCode, final Object tag) {
        // The parameter names are the names sent on the wire. factor and versionCode go out as
        // decimal strings.
        url = PATH;
        addParam("v", version);
        addParam("form_factor", String.valueOf(factor));
        addParam("version_code", String.valueOf(versionCode));
        this.tag = tag;
    }

    /**
     * ConfigLoader's response handler casts the response to SimpleResponse to read the raw body,
     * so this return type has to stay SimpleResponse.
     */
    @Override
    protected final ResponseMetadata parseResponse(final ResponseBody response) throws IOException, JSONException {
        return new SimpleResponse(response);
    }
}
