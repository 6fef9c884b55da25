/*
 * Holds the key, the full url and the preview url of one image, filled in from JSON.
 */
package ru.weltelor.android.auto.model.objects;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.json.JsonSerializable;

public class ImageLink implements JsonSerializable {
    public String key = "";
    public String url = "";
    public String urlPreview = "";

    @Override
    public final void fromJson(JSONObject json) throws JSONException {
        key = json.getString("key");
        url = json.getString("url");
        urlPreview = json.getString("url_preview");
    }
}
