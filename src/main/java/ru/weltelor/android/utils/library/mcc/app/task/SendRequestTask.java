/*
 * Sends a FeedbackData request through FeedbackApi.add on a background thread, first filling its
 * deviceInfo when empty, and reports on the UI thread through SendRequestListener. sendRequest
 * stores the listener and resultCode in fields; onPostExecute calls onSuccess for code 0 and
 * onError with the code otherwise.
 */
package ru.weltelor.android.utils.library.mcc.app.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;
import ru.weltelor.android.utils.library.mcc.DeviceInfo;
import ru.weltelor.android.utils.library.mcc.api.feedback.FeedbackData;
import ru.weltelor.android.utils.library.mcc.app.InfoManager;
import ru.weltelor.android.utils.library.mcc.app.MccApiException;

/**
 * Asynchronous task which sends basic request to mcc. It can be cancelled.
 * Used to send pre-built request and get status code.
 * */
public final class SendRequestTask extends AsyncTask<SendRequestArgs, Void, Integer>
{
    private int resultCode = 0;
    private SendRequestArgs.SendRequestListener callback = null;

    @Override
    protected final Integer doInBackground(SendRequestArgs... requestArgs)
    {
        return sendRequest(requestArgs);
    }

    @Override
    protected final void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        if (callback != null) {
            if (resultCode == 0) {
                callback.onSuccess();
            } else {
                callback.onError(resultCode);
            }
        }
    }

    private Integer sendRequest(final SendRequestArgs... requestArgs)
    {
        // Captured before the cancellation check; the request itself is sent only if the task has
        // not been cancelled yet.
        callback = requestArgs[0].listener;
        try {
            if (!isCancelled()) {
                FeedbackData request = requestArgs[0].request;
                // Fills in deviceInfo on the caller's own FeedbackData object, and only when it is
                // null or empty.
                if (TextUtils.isEmpty(request.deviceInfo)) {
                    request.deviceInfo = DeviceInfo.getBuildInfoJson();
                }
                // A null request throws NullPointerException at the deviceInfo check above, which
                // the last catch turns into -1.
                requestArgs[0].sender.add(request);
            }
        } catch (MccApiException e) {
            // Error codes: the MCC status mapped by InfoManager.toStatusCode, -2 when the service
            // is unavailable, -1 otherwise. RequestCancelledException sets no code and cancels the
            // task, so onCancelled runs instead of onPostExecute and the callback is not called.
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
