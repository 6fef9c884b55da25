/*
 * Parses an uploaded-photo list into an ImageGallery. After the inherited ImageParser step, a zero
 * errorCode leads to reading uploader_uuid as the title and appending one ImageLink per entry of
 * "photos".
 */
package ru.weltelor.android.auto.api.auto.parsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.ImageGallery;

public final class GalleryParser extends ImageParser {
    public ImageGallery gallery = new ImageGallery();

    @Override
    public final void parse(JSONObject jSONObject) throws JSONException {
        // ImageParser.parse also runs here, so image is filled from the top-level key, url and
        // url_preview as well.
        super.parse(jSONObject);
        if (this.errorCode == 0) {
            if (jSONObject.has("uploader_uuid")) {
                this.gallery.title = jSONObject.optString("uploader_uuid");
            }
            JSONArray jSONArray = jSONObject.getJSONArray("photos");
            if (jSONArray != null && jSONArray.length() > 0) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    this.gallery.images.add(ImageParser.parseImage(jSONArray.optJSONObject(i)));
                }
            }
        }
    }
}
