/*
 * Describes the upload of one file. type and uuid are posted as fields, and the file is attached
 * under "file" with a MIME type chosen from its extension. The reply is parsed into a
 * ResponseUpload.
 */
package ru.weltelor.android.utils.library.mcc.api.file.request;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

import ru.weltelor.android.utils.library.api.request.ApiRequest;
import ru.weltelor.android.utils.library.api.response.ApiResponse;
import ru.weltelor.android.utils.library.mcc.api.file.FileApi;
import ru.weltelor.android.utils.library.mcc.api.file.response.ResponseUpload;

/**
 * загрузка файла на сервер
 */
public final class FileUploadRequest extends ApiRequest {

    public static final String UPLOAD_URL = FileApi.BASE_URL + "upload";

    public FileUploadRequest(String version,
                             int type,
                             String uuid,
                             File file,
                             Object tag) {
        method = 1;
        url = UPLOAD_URL;
        addUrlParam("v", version);
        addPostParam("type", String.valueOf(type));
        addPostParam("uuid", uuid);
        // MIME-тип по расширению файла
        String mimeType = "application/octet-stream";
        final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        if (!TextUtils.isEmpty(extension)) {
            final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The platform table is keyed by lower-case extensions, so "PHOTO.JPG" becomes "jpg"
            // and resolves to image/jpeg.
            final String cleanExtension = extension.toLowerCase();
            mimeType = mimeTypeMap.getMimeTypeFromExtension(cleanExtension);
            // An extension the platform does not know returns null, and the type falls back to
            // application/octet-stream.
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "application/octet-stream";
            }
        }
        addFile("file", file, mimeType);
        // system
        this.tag = tag;
    }

    @Override
    protected final ApiResponse parseResponse(ResponseBody response) throws IOException, JSONException {
        return new ResponseUpload(response);
    }

}
