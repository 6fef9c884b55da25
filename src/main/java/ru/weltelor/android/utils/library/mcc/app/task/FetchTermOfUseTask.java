/*
 * Fetches the terms-of-use text through InfoApi on a background thread and hands it to
 * FetchTermOfUseListener on the UI thread. fetchTerms stores the text and resultCode in fields;
 * onPostExecute then calls onSuccess when the code is 0, otherwise onError.
 */
package ru.weltelor.android.utils.library.mcc.app.task;

import android.os.AsyncTask;

import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;
import ru.weltelor.android.utils.library.mcc.app.InfoManager;
import ru.weltelor.android.utils.library.mcc.app.MccApiException;

public final class FetchTermOfUseTask extends AsyncTask<FetchTermOfUseParams, Void, Integer>
{
    private int resultCode = 0;
    private FetchTermOfUseParams.FetchTermOfUseListener listener;
    private String termsOfUse;

    @Override
    protected final Integer doInBackground(FetchTermOfUseParams... params)
    {
        return fetchTerms(params);
    }

    @Override
    protected final void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        if (listener != null) {
            if (resultCode == 0) {
                listener.onSuccess(termsOfUse);
            } else {
                listener.onError(resultCode);
            }
        }
    }

    private Integer fetchTerms(final FetchTermOfUseParams... params)
    {
        listener = params[0].listener;
        try {
            if (!isCancelled()) {
                InfoApi infoApi = params[0].api;
                this.termsOfUse = infoApi.getTermsOfUse(params[0].timeout, params[0].response);
            }
        } catch (MccApiException e) {
            // The mapping matches the other tasks: MCC errors go through InfoManager.toStatusCode,
            // -2 means the service is unavailable, and -1 covers anything else. A cancelled
            // request sets no code and cancels the task, so onPostExecute and the listener are
            // skipped.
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

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
    }
}
