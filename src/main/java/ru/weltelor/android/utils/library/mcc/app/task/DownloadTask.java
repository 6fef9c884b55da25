/*
 * Runs fileApi.upload on a background thread with the destination file, or with a non-null file
 * from the FileProvider in its place, and reports on the UI thread through DownloadListener. The
 * background step stores path, result and resultCode in fields that onPostExecute reads
 * afterwards. Code 0 calls onSuccess with the FileError returned by upload; any other code calls
 * onError.
 */
package ru.weltelor.android.utils.library.mcc.app.task;

import android.os.AsyncTask;

import java.io.File;

import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;
import ru.weltelor.android.utils.library.mcc.app.FileProvider;
import ru.weltelor.android.utils.library.mcc.app.InfoManager;
import ru.weltelor.android.utils.library.mcc.app.MccApiException;

/**
 * Task which passes a file to the file API. A file supplied by the
 * FileProvider instead of the original one is deleted afterwards.
 * */
public final class DownloadTask extends AsyncTask<DownloadParams, Void, Integer>
{
    private int resultCode = 0;
    private DownloadParams.DownloadListener listener = null;
    private String path;
    private FileError result;

    @Override
    protected final Integer doInBackground(DownloadParams... params)
    {
        return download(params);
    }

    @Override
    protected final void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        if (listener != null) {
            if (resultCode == 0) {
                listener.onSuccess(path, this.result);
            } else {
                listener.onError(path, resultCode);
            }
        }
    }

    private Integer download(final DownloadParams... params)
    {
        listener = params[0].listener;
        File file = params[0].destination;
        // destination must be non-null: this runs before the try, so a null throws out of
        // doInBackground.
        path = file.getPath();
        try {
            if (!isCancelled()) {
                FileProvider fileProvider = params[0].fileProvider;
                if (fileProvider != null) {
                    file.getPath();
                    File providedFile = fileProvider.getFile();
                    if (providedFile != null) {
                        file = providedFile;
                    }
                }
                this.result = params[0].fileApi.upload(params[0].timeout, params[0].fileName, file, params[0].request);
            }
        } catch (MccApiException e) {
            // Error codes: the mapped MCC status here, -2 when the service is unavailable, and -1
            // for any other exception.
            resultCode = InfoManager.toStatusCode(e.code);
        } catch (ServiceUnavailableException e) {
            resultCode = -2;
        } catch (RequestCancelledException e) {
            // Leaves resultCode at 0 and marks the task cancelled, so AsyncTask calls onCancelled
            // rather than onPostExecute and no listener method runs.
            cancel(false);
        } catch (Exception e) {
            resultCode = -1;
        } finally {
            // Deletes only a substitute file; the caller's destination is never deleted here.
            if (!params[0].destination.equals(file)) {
                file.delete();
            }
        }

        return resultCode;
    }
}
