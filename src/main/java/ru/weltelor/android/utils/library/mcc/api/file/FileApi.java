/*
 * Uploads and deletes server files through the shared executor. Both calls use API version "1", a
 * fixed tag and a URL built from BASE_URL. upload passes a progress callback and returns only the
 * parsed FileError.
 */
package ru.weltelor.android.utils.library.mcc.api.file;

import android.support.annotation.NonNull;

import java.io.File;

import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.BaseApi;
import ru.weltelor.android.utils.library.api.progress.ProgressCallback;
import ru.weltelor.android.utils.library.api.response.SimpleResponse;
import ru.weltelor.android.utils.library.mcc.api.file.request.FileDeleteRequest;
import ru.weltelor.android.utils.library.mcc.api.file.request.FileUploadRequest;
import ru.weltelor.android.utils.library.mcc.api.file.response.ResponseUpload;

/**
 * загрузка и удаление файлов
 */
public final class FileApi extends BaseApi {

    /**
     * Mutable, but UPLOAD_URL and DELETE_URL copy it into static final constants when their
     * request classes first initialize, so any new value must be set before either class is used.
     */
    public static String BASE_URL = "https://mcc.example/api/files/";

    public FileApi(@NonNull ApiExecutor executor) {
        super(executor);
    }

    public final FileError upload(final int type,
                                  final String uuid,
                                  final File file,
                                  final ProgressCallback progressCallback) throws Exception {
        final FileUploadRequest r = new FileUploadRequest(
                "1",
                type,
                uuid,
                file,
                "Mcc_File_Upload");
        // The executor parses the reply as ResponseUpload, and only its file field is handed back;
        // the rest of the response is dropped.
        return executor.executeWithProgress(r, ResponseUpload.class, progressCallback).file;
    }

    public final void delete(final String key,
                             final String uuid) throws Exception {
        final FileDeleteRequest r = new FileDeleteRequest(
                "1",
                key,
                uuid,
                "Mcc_File_Delete");
        executor.execute(r, SimpleResponse.class);
    }

}
