/*
 * Fetches related data for one building address in the background and reports it on the UI thread.
 * loadResult passes every request field to subordinateObjects and stores the result or an error
 * code. onPostExecute then picks onSuccess or onError from that code. A cancelled task skips
 * onPostExecute and notifies no one.
 */
package ru.weltelor.android.location.library.inline.cache.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.text.TextUtils;

import ru.weltelor.android.location.library.api.inline.InlineService;
import ru.weltelor.android.location.library.api.inline.InlineSubordinateResult;
import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;

/**
 * Получает связанные данные, ассоциированные с адресом строения.
 */
@TargetApi(3)
public final class InlineFullLookupTask extends AsyncTask<InlineFullLookupRequest, Object, Integer> {

    /**
     * Слушатель.
     */
    private InlineFullLookupRequest.InlineFullLookupListener listener;
    /**
     * Объект полученный от сервиса.
     */
    private InlineSubordinateResult result;
    /**
     * Код ошибки, произошедшей в процессе работы.
     */
    private int errorCode = 0;

    @Override
    protected Integer doInBackground(final InlineFullLookupRequest... requests) {
        return loadResult(requests);
    }

    @Override
    protected void onPostExecute(final Integer errorCode) {
        super.onPostExecute(errorCode);
        if (listener != null) {
            if (this.errorCode == 0) {
                listener.onSuccess(result);
            } else {
                listener.onError(this.errorCode);
            }
        }
    }

    private Integer loadResult(final InlineFullLookupRequest... requests) {
        // Only the first request is read, and an empty array throws here.
        final InlineFullLookupRequest request = requests[0];
        final InlineService api = request.api;
        listener = request.listener;

        try {
            if (!isCancelled()) {

                // A null or empty city skips the call even when street and house are set. The null
                // result is then reported as success.
                if (!TextUtils.isEmpty(request.city)) {
                    result = api.subordinateObjects(request.city, request.street, request.house, request.pageSize, request.timeout, request.forceRefresh, request.completed);
                }

            }
        } catch (final ServiceUnavailableException e) {
            // The codes are 2 for an unavailable service and 1 for any other exception. The
            // narrower catches come before the Exception catch.
            errorCode = 2;
        } catch (final RequestCancelledException e) {
            // cancel(false) does not interrupt this thread. It only marks the task, so onCancelled
            // replaces onPostExecute.
            cancel(false);
        } catch (final Exception e) {
            errorCode = 1;
        }

        return errorCode;
    }
}
