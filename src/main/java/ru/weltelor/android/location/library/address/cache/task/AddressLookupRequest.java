/*
 * Bundles the service, the listener to call back and the query string for one AddressLookupTask
 * run. The task reads these package-private fields directly.
 */
package ru.weltelor.android.location.library.address.cache.task;

import ru.weltelor.android.location.library.api.address.AddressApi;
import ru.weltelor.android.location.library.model.AddressDetails;

/**
 * Параметры для загрузки местоположения.
 */
public final class AddressLookupRequest {

    AddressApi api;

    AddressLookupListener listener;

    /**
     * Строка запроса.
     */
    String query = "";

    public AddressLookupRequest(final AddressApi api, final AddressLookupListener listener, final String query) {
        this.api = api;
        this.listener = listener;
        this.query = query;
    }

    /**
     * Интерфейс слушателя.
     */
    public interface AddressLookupListener {

        /**
         * details may be null, since an empty query skips the service call but still counts as
         * success.
         */
        void onSuccess(AddressDetails details);

        void onError(int errorCode);
    }
}
