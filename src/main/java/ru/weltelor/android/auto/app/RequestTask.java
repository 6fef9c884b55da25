/*
 * Runs one CallableRequest off the main thread and turns its outcome into a numeric status: 0 for
 * success, otherwise an error code paired with a message. doInBackground stores the parameter,
 * callback and result in fields, and onPostExecute reads them on the main thread to call onSuccess
 * or onError.
 */
package ru.weltelor.android.auto.app;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.AutoApiException;
import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;

public final class RequestTask extends AsyncTask<CallableRequest, Void, Long> {

    private CallableRequest.RequestCallback callback = null;
    private String errorMessage = "";
    private Object result;
    private Object param;
    final Object tag;

    public RequestTask(@Nullable Object tag) {
        this.tag = tag;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    public final boolean isRunning(){
        // A task that has not started yet, has finished, or was cancelled mid-call counts as not
        // running.
        return getStatus().equals(Status.RUNNING) && !isCancelled();
    }

    @Override
    protected final Long doInBackground(CallableRequest... params) {
        return runCall(params);
    }

    private Long runCall(CallableRequest... requests) {
        long id = 0L;
        Callable request = requests[0].request;
        param = requests[0].param;
        callback = requests[0].callback;
        try {
            // If the task was cancelled before starting, the call is skipped and result stays
            // null.
            if (!isCancelled())
            result = request.call();
        } catch (ServiceUnavailableException ex) {
            id = -2L;
            errorMessage = App.getUnavailableMessage();
        } catch (RequestCancelledException ex) {
            // Marking the task cancelled makes AsyncTask run onCancelled instead of onPostExecute,
            // so no callback is made; id stays 0.
            cancel(false);
        } catch (AutoApiException ex) {
            com.a.a.a_2.a(ex);
            id = ex.errorCode;
            errorMessage = ex.errorMessage;
        } catch (Exception ex) {
            com.a.a.a_2.a(ex);
            // -1 marks any unexpected failure, and -2 above marks the service being unavailable.
            id = -1L;
            errorMessage = App.getDefaultErrorMessage();
        }
        return id;
    }

    @Override
    protected final void onPostExecute(Long result) {
        super.onPostExecute(result);
        if (callback != null) {
            if (!result.equals(0L)) callback.onError(result, errorMessage, param);
            else callback.onSuccess(this.result, param);
        }
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

}
