package ru.weltelor.android.utils.library.mcc.api.info.request;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.request.ApiRequest;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;
import ru.weltelor.android.utils.library.mcc.api.info.response.ResponseServices;

/**
 * Запрос для получения списка сервисов, доступных в приложении.
 */
public final class ServicesRequest extends ApiRequest {

    public static final String PATH = InfoApi.BASE_URL + "services";

    /**
     * Конструктор.
     *
     * @param version версия протокола
     * @param factor  форм-фактор устройства
     * @param tag     тэг для отмены запросов
     */
    public ServicesRequest(final String version, final int factor, final Object tag) {
        // This request sends the same "v" and "form_factor" parameters as the other info requests,
        // but no version_code.
        url = PATH;
        addParam("v", version);
        addParam("form_factor", String.valueOf(factor));
        // The tag lets pending requests be cancelled as a group through cancelRequests.
        this.tag = tag;
    }

    /**
     * ServicesLoader's response handler casts the response to ResponseServices, so this return
     * type has to stay in step with it.
     */
    @Override
    protected final ResponseMetadata parseResponse(final ResponseBody response) throws IOException, JSONException {
        return new ResponseServices(response);
    }
}
