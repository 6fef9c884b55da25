/*
 * Calls FileApi.delete with a path and name on a background thread and reports to FileSaveListener
 * on the UI thread. It calls onSaved with that path and name when resultCode is 0, and onFileError
 * with the code otherwise. saveFile fills path, name and resultCode, which onPostExecute reads
 * after the background step.
 */
package ru.weltelor.android.utils.library.mcc.app.task;

import android.os.AsyncTask;

import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;
import ru.weltelor.android.utils.library.mcc.api.file.FileApi;
import ru.weltelor.android.utils.library.mcc.app.InfoManager;
import ru.weltelor.android.utils.library.mcc.app.MccApiException;

public final class FileSaveTask extends AsyncTask<FileSaveParams, Void, Integer>
{
    private int resultCode = 0;
    private FileSaveParams.FileSaveListener listener = null;
    private String path;
    private String name;

    @Override
    protected final Integer doInBackground(FileSaveParams... params)
    {
        return saveFile(params);
    }

    @Override
    protected final void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        if (listener != null) {
            if (resultCode == 0) {
                listener.onSaved(path, name);
            } else {
                listener.onFileError(path, name, resultCode);
            }
        }
    }

    private Integer saveFile(final FileSaveParams... params)
    {
        listener = params[0].listener;
        try {
            if (!isCancelled()) {
                FileApi fileApi = params[0].fileApi;
                // Set only when the task is not already cancelled; a cancelled task skips
                // onPostExecute, so the listener never sees these unset.
                path = params[0].path;
                name = params[0].name;
                fileApi.delete(path, name);
            }
        } catch (MccApiException e) {
            // Codes: the MCC status from InfoManager.toStatusCode, -2 when the service is
            // unavailable, and -1 for any other exception.
            resultCode = InfoManager.toStatusCode(e.code);
        } catch (ServiceUnavailableException e) {
            resultCode = -2;
        } catch (RequestCancelledException e) {
            cancel(false);
        } catch (Exception e) {
            resultCode = -1;
        }

        return resultCode;
    }
}
