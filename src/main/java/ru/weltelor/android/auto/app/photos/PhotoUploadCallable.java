/*
 * Uploads one local file as a photo and returns the server's photo info. call() sends the app's
 * base parameters as the main set and the uuid as a separate extra set. It attaches the file with
 * a MIME type taken from its extension and passes the progress callback to execute, so upload
 * progress reaches the caller.
 */
package ru.weltelor.android.auto.app.photos;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

import ru.weltelor.android.auto.api.auto.AutoDictionaryApi;
import ru.weltelor.android.auto.api.auto.param.BaseParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.request.ExtraParamsRequest;
import ru.weltelor.android.auto.api.auto.response.ResponsePhotoInfo;
import ru.weltelor.android.auto.app.TaggedCallable;
import ru.weltelor.android.utils.library.api.progress.ProgressCallback;

public final class PhotoUploadCallable implements TaggedCallable {
    final PhotoRepository repository;

    final String uuid;
    final File file;
    final ProgressCallback progressCallback;

    public PhotoUploadCallable(PhotoRepository repository, String uuid, File file, ProgressCallback callback) {
        this.repository = repository;
        this.uuid = uuid;
        this.file = file;
        this.progressCallback = callback;
    }

    @Override
    public Object call() throws Exception {
        AutoDictionaryApi api = repository.api;
        BaseParams baseParams = BaseParams.createFromApp();
        Params extraParams = new Params();
        extraParams.addParam("uuid", uuid);
        Params params = baseParams.toParams();
        // The extension comes from the file's "file:" Uri string. For "car.jpg" it is "jpg", which
        // MimeTypeMap maps to "image/jpeg"; a name with no extension yields an empty string and so
        // falls to the generic type below.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType;
        // fall back to a generic binary type when the extension or its mime type is unknown
        if (TextUtils.isEmpty(extension)
                || TextUtils.isEmpty(mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension))) {
            mimeType = "application/octet-stream";
        }
        ExtraParamsRequest request = new ExtraParamsRequest("Photos_Upload", params, extraParams, file, mimeType,
                ResponsePhotoInfo.class, "Auto_Photos_Upload");
        // Only the photoInfo field of the response is returned.
        return api.getClient().execute(request, ResponsePhotoInfo.class, progressCallback).photoInfo;
    }

    @Override
    public Object getTag() {
        return "Auto_Photos_Upload";
    }
}
