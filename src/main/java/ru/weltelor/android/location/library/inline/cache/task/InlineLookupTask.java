/*
 * Runs one inline query in the background and reports it on the UI thread. loadResult takes the
 * first request and, when city is non-empty, queries the service with city, street, house, page
 * size and timeout. It records the result or an error code. onPostExecute then calls onSuccess or
 * onError on the request's listener. Cancellation suppresses the callback.
 */
package ru.weltelor.android.location.library.inline.cache.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.text.TextUtils;

import ru.weltelor.android.location.library.api.inline.InlineQueryResult;
import ru.weltelor.android.location.library.api.inline.InlineService;
import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;

/**
 * Получает данные по указанному запросу.
 */
@TargetApi(3)
public final class InlineLookupTask extends AsyncTask<InlineLookupRequest, Object, Integer> {

    /**
     * Слушатель.
     */
    private InlineLookupRequest.InlineLookupListener listener;
    /**
     * Объект полученный от сервиса.
     */
    private InlineQueryResult details;
    /**
     * Код ошибки, произошедшей в процессе работы.
     */
    private int errorCode = 0;

    @Override
    protected Integer doInBackground(final InlineLookupRequest... requests) {
        return loadResult(requests);
    }

    @Override
    protected void onPostExecute(final Integer errorCode) {
        super.onPostExecute(errorCode);
        if (listener != null) {
            // The field decides, not the parameter. With errorCode 0 and an empty city, onSuccess
            // receives null.
            if (this.errorCode == 0) {
                listener.onSuccess(details);
            } else {
                listener.onError(this.errorCode);
            }
        }
    }

    private Integer loadResult(final InlineLookupRequest... requests) {
        final InlineLookupRequest request = requests[0];
        final InlineService api = request.api;
        listener = request.listener;

        try {
            if (!isCancelled()) {

                if (!TextUtils.isEmpty(request.city)) {
                    details = api.query(request.city, request.street, request.house, request.pageSize, request.timeout);
                }

            }
        } catch (final ServiceUnavailableException e) {
            // The codes are ServiceUnavailableException to 2 and any other exception to 1.
            // RequestCancelledException sets no code.
            errorCode = 2;
        } catch (final RequestCancelledException e) {
            // Marks the task cancelled, so AsyncTask calls onCancelled rather than onPostExecute.
            cancel(false);
        } catch (final Exception e) {
            errorCode = 1;
        }

        return errorCode;
    }
}
