/*
 * Reads one image link (key, url, url_preview) from the response root when errorCode is 0.
 * parseImage is static and protected so GalleryParser can reuse it for each photo entry.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.ImageLink;
import ru.weltelor.android.utils.library.api.response.BaseResponse;

public class ImageParser extends BaseResponse {
    public ImageLink image;

    protected static ImageLink parseImage(JSONObject jSONObject) {
        ImageLink imageLink = new ImageLink();
        // optString gives an empty string for any missing key, so none of the three fields is null
        // after this.
        imageLink.key = jSONObject.optString("key");
        imageLink.url = jSONObject.optString("url");
        imageLink.urlPreview = jSONObject.optString("url_preview");
        return imageLink;
    }

    @Override
    public void parse(JSONObject jSONObject) throws JSONException {
        super.parse(jSONObject);
        if (this.errorCode == 0) {
            this.image = parseImage(jSONObject);
        }
    }
}
