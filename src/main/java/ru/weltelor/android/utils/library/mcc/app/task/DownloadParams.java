/*
 * Holds what DownloadTask needs for one transfer: the FileApi, timeout, remote file name, local
 * destination, progress callback, an optional FileProvider that may supply a substitute file, and
 * the listener. The fields are package-private and are read directly by the task in this package.
 */
package ru.weltelor.android.utils.library.mcc.app.task;

import java.io.File;

import ru.weltelor.android.utils.library.api.progress.ProgressCallback;
import ru.weltelor.android.utils.library.mcc.api.file.FileApi;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;
import ru.weltelor.android.utils.library.mcc.app.FileProvider;

public final class DownloadParams
{
    FileApi fileApi;
    int timeout;
    String fileName;
    File destination;
    ProgressCallback request;
    FileProvider fileProvider;
    DownloadListener listener;

    public DownloadParams(FileApi fileApi, int timeout, String fileName,
                          File destination, ProgressCallback request,
                          FileProvider fileProvider, final DownloadListener listener)
    {
        this.fileApi = fileApi;
        this.timeout = timeout;
        this.fileName = fileName;
        this.destination = destination;
        this.request = request;
        this.fileProvider = fileProvider;
        this.listener = listener;
    }

    /**
     * Called on the UI thread by DownloadTask; both methods receive the destination's path, even
     * when a provided file was sent instead.
     */
    public interface DownloadListener
    {
        void onSuccess(String path, final FileError result);
        void onError(String path, int errorCode);
    }
}
