/*
 * Fetches a captcha picture as raw bytes through the shared executor. getImage sends an
 * ImageRequest, and ImageRequest wraps the answer body in an ImageResponse without parsing JSON.
 * The picture is then decoded from that body. Every captcha request shares one fixed tag.
 */
package ru.weltelor.android.utils.library.captcha.api;

import android.graphics.Bitmap;

import com.squareup.okhttp.ResponseBody;

import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.BaseApi;
import ru.weltelor.android.utils.library.api.request.Request;
import ru.weltelor.android.utils.library.api.response.ApplicationResponse;
import ru.weltelor.android.utils.library.api.response.ResponseMetadata;

/**
 * Загрузка картинки капчи по её адресу
 */
public final class CaptchaApi extends BaseApi {

    public CaptchaApi(ApiExecutor executor) {
        super(executor);
    }

    /**
     * Загружает картинку капчи.
     *
     * @param url адрес картинки
     * @return картинка или null, если ответ не удалось декодировать
     * @throws Exception любая ошибка
     */
    public final Bitmap getImage(String url) throws Exception {
        // The answer is read as ImageResponse, and decodeBitmap turns its bytes into the picture.
        // Executor failures reach the caller as exceptions.
        return executor.execute(new ImageRequest(url), ImageResponse.class).decodeBitmap();
    }

    /**
     * GET-запрос картинки под тэгом "Captcha_Image"
     */
    private static final class ImageRequest extends Request {

        ImageRequest(String url) {
            this.url = url;
            // A single fixed tag, so cancelRequests("Captcha_Image") stops every captcha load at
            // once. The method stays GET by default.
            tag = "Captcha_Image";
        }

        @Override
        protected final ResponseMetadata parseResponse(ResponseBody response) {
            // Wraps the body as it is; nothing is read here, so the bytes are still there for
            // decodeBitmap.
            return new ImageResponse(response);
        }
    }

    /**
     * Ответ с байтами картинки, без JSON
     */
    public static final class ImageResponse extends ApplicationResponse {

        public ImageResponse(ResponseBody response) {
            super(response);
        }
    }
}
