/*
 * Runs one address lookup in the background and reports it on the UI thread. lookup records either
 * the service result or an error code, and onPostExecute then calls onSuccess or onError on the
 * request's listener. A cancelled task does not reach onPostExecute, so no callback is made.
 */
package ru.weltelor.android.location.library.address.cache.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.text.TextUtils;

import ru.weltelor.android.location.library.api.address.AddressApi;
import ru.weltelor.android.location.library.model.AddressDetails;
import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;

/**
 * Получает данные по местоположению.
 */
@TargetApi(3)
public final class AddressLookupTask extends AsyncTask<AddressLookupRequest, Object, Integer> {

    /**
     * Слушатель.
     */
    private AddressLookupRequest.AddressLookupListener listener;
    /**
     * Объект полученный от сервиса.
     */
    private AddressDetails result;
    /**
     * Код ошибки, произошедшей в процессе работы.
     */
    private int errorCode = 0;

    @Override
    protected Integer doInBackground(final AddressLookupRequest... requests) {
        return lookup(requests);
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

    private Integer lookup(final AddressLookupRequest... requests) {
        // Only the first request is read, and an empty array throws here.
        final AddressLookupRequest request = requests[0];
        final AddressApi api = request.api;
        listener = request.listener;

        try {
            if (!isCancelled()) {

                // A null or empty query skips the call, which leaves result null and errorCode 0,
                // so it is reported as success.
                if (!TextUtils.isEmpty(request.query)) {
                    result = api.getAddressDetails(request.query);
                }

            }
        } catch (final ServiceUnavailableException e) {
            // The codes are 2 for an unavailable service and 1 for any other exception. These
            // specific catches run before the general Exception catch.
            errorCode = 2;
        } catch (final RequestCancelledException e) {
            // Only marks the task cancelled, so AsyncTask runs onCancelled instead of
            // onPostExecute.
            cancel(false);
        } catch (final Exception e) {
            errorCode = 1;
        }

        return errorCode;
    }
}
