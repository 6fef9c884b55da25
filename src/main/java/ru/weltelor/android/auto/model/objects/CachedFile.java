/*
 * Pairs the uuid, url, key and urlThumb fields inherited from FileError with a time in
 * milliseconds. An instance is built either by copying those fields from an existing FileError or
 * by reading them from a JSON object.
 */
package ru.weltelor.android.auto.model.objects;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.json.JsonSerializable;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;

public final class CachedFile extends FileError implements JsonSerializable {
    public long timeMillis;

    public CachedFile(FileError fileError, long timeMillis) {
        this.uuid = fileError.uuid;
        this.url = fileError.url;
        this.key = fileError.key;
        this.urlThumb = fileError.urlThumb;
        this.timeMillis = timeMillis;
    }

    public CachedFile(JSONObject json) throws JSONException {
        fromJson(json);
    }

    @Override
    public final void fromJson(JSONObject json) throws JSONException {
        this.key = json.getString("key");
        this.uuid = json.getString("uuid");
        this.url = json.getString("url");
        this.urlThumb = json.getString("urlThumb");
        this.timeMillis = json.getLong("timeMillis");
    }
}
