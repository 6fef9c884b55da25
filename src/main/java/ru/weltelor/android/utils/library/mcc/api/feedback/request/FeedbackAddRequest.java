/*
 * Builds the feedback form from a FeedbackData. The API version goes into the URL and every other
 * field becomes a post parameter. Optional fields are added only when non-empty, and the reply is
 * parsed as a SimpleResponse.
 */
package ru.weltelor.android.utils.library.mcc.api.feedback.request;

import android.text.TextUtils;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.request.ApiRequest;
import ru.weltelor.android.utils.library.api.response.ApiResponse;
import ru.weltelor.android.utils.library.api.response.SimpleResponse;
import ru.weltelor.android.utils.library.mcc.api.feedback.FeedbackData;

/**
 * отправка фидбека
 */
public final class FeedbackAddRequest extends ApiRequest {

    public FeedbackAddRequest(String version,
                              FeedbackData data,
                              Object tag) {
        method = 1;
        url = "https://mcc.example/api/feedback/add";
        addUrlParam("v", version);
        // данные формы
        addPostParam("form_factor", String.valueOf(data.deviceType));
        // is_auth is always sent as "1" or "0", but user_id goes out only for authorized users.
        if (data.authorized) {
            addPostParam("is_auth", "1");
            addPostParam("user_id", data.userId);
        } else {
            addPostParam("is_auth", "0");
        }
        addPostParam("author", data.author);
        // TextUtils.isEmpty counts null and "" alike, so a null email or phone is left out rather
        // than posted.
        if (!TextUtils.isEmpty(data.email)) {
            addPostParam("email", data.email);
        }
        if (!TextUtils.isEmpty(data.phone)) {
            addPostParam("phone", data.phone);
        }
        addPostParam("description", data.description);
        // device info
        if (!TextUtils.isEmpty(data.deviceInfo)) {
            addPostParam("device_info", data.deviceInfo);
        }
        if (!TextUtils.isEmpty(data.uuid)) {
            addPostParam("uploader_uuid", data.uuid);
        }
        // The key is repeated once per entry, in fileKeys order, so the server gets a list; an
        // empty fileKeys adds nothing.
        for (final String sort : data.fileKeys) {
            // варианты сортировки файлов
            addPostParam("uploader_sorting[]", sort);
        }
        // системное
        this.tag = tag;
    }

    @Override
    protected final ApiResponse parseResponse(ResponseBody response) throws IOException, JSONException {
        return new SimpleResponse(response);
    }

}
