/*
 * Carries the service, listener, address parts and flags for one InlineFullLookupTask run. The
 * task reads these package-private fields directly.
 */
package ru.weltelor.android.location.library.inline.cache.task;

import ru.weltelor.android.location.library.api.inline.InlineService;
import ru.weltelor.android.location.library.api.inline.InlineSubordinateResult;

/**
 * Параметры запроса для получения связанных данных, ассоциированных с адресом строения.
 */
public final class InlineFullLookupRequest {
    InlineService api;
    InlineFullLookupListener listener;
    String city = "";
    String street = "";
    String house = "";
    /**
     * The constructor sets this to 0, and it is passed to subordinateObjects unchanged.
     */
    int pageSize;
    long timeout;
    /**
     * Comes from the constructor's force argument, which InlineLookupManager fills from useCache.
     */
    boolean forceRefresh;
    /**
     * Starts false and is forwarded to subordinateObjects as the last argument.
     */
    boolean completed;

    /**
     * @param city Наименование города.
     * @param street Наименование улицы.
     * @param house Номер строения.
     */
    public InlineFullLookupRequest(final InlineService api, final InlineFullLookupListener listener, final String city, final String street, final String house, final long timeout, final boolean force) {
        this.api = api;
        this.listener = listener;
        this.city = city;
        this.street = street;
        this.house = house;
        pageSize = 0;
        this.timeout = timeout;
        forceRefresh = force;
        completed = false;
    }

    /**
     * Интерфейс слушателя.
     */
    public interface InlineFullLookupListener {

        /**
         * details is null on success when the city was empty, because no call is made then.
         */
        void onSuccess(InlineSubordinateResult details);

        void onError(int errorCode);
    }
}
