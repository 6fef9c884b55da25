/*
 * Bundles the InfoApi, timeout, response handler and listener that FetchTermOfUseTask reads
 * through package-private fields.
 */
package ru.weltelor.android.utils.library.mcc.app.task;

import ru.weltelor.android.utils.library.api.response.ResponseHandler;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;
import ru.weltelor.android.utils.library.mcc.api.info.response.ResponseTermOfUse;

public final class FetchTermOfUseParams
{
    InfoApi api;
    int timeout;
    ResponseHandler<ResponseTermOfUse> response;
    FetchTermOfUseListener listener;

    /**
     * Constructor
     * @param api InfoApi API
     * @param timeout Connection timeout
     * @param response Response for filling application data
     * @param listener Callback
     * */
    public FetchTermOfUseParams(InfoApi api, int timeout,
                                final ResponseHandler<ResponseTermOfUse> response,
                                final FetchTermOfUseListener listener)
    {
        this.api = api;
        this.timeout = timeout;
        this.response = response;
        this.listener = listener;
    }

    /**
     * Callback interface
     * */
    public interface FetchTermOfUseListener
    {
        /**
         * Both run on the UI thread from FetchTermOfUseTask.onPostExecute. onSuccess gets the
         * string returned by InfoApi.getTermsOfUse, and onError gets -1, -2 or a code mapped by
         * InfoManager.toStatusCode.
         */
        void onSuccess(String termsOfUse);
        void onError(int responseCode);
    }
}
