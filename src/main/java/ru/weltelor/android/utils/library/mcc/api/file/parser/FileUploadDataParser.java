/*
 * Reads the upload answer's "file" object into one FileError.
 */
package ru.weltelor.android.utils.library.mcc.api.file.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.api.parser.ApiResult;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;

/**
 * Парсер ответа выгрузки файла: объект "file" с ключом, uuid и адресами.
 */
public final class FileUploadDataParser extends ApiResult {

    public FileError file;

    @Override
    public final void parseJson(final JSONObject json) throws JSONException {
        super.parseJson(json);
        final JSONObject data = json.optJSONObject("file");
        // Checks errorCode, not status. On an error, or with no "file" object, file stays null;
        // inner keys that are missing read as empty strings.
        if (errorCode == 0 && data != null) {
            file = new FileError();
            file.key = data.optString("key");
            file.uuid = data.optString("uuid");
            file.url = data.optString("url");
            file.urlThumb = data.optString("urlThumb");
        }
    }
}
