/*
 * Carries the service, listener and address for one InlineLookupTask query. The constructor fixes
 * the page size and timeout.
 */
package ru.weltelor.android.location.library.inline.cache.task;

import ru.weltelor.android.location.library.api.inline.InlineQueryResult;
import ru.weltelor.android.location.library.api.inline.InlineService;

/**
 * Параметры запроса для загрузки данных.
 */
public final class InlineLookupRequest {

    InlineService api;

    InlineLookupListener listener;

    /**
     * Наименование города.
     */
    String city = "";

    /**
     * Наименование улицы.
     */
    String street = "";

    /**
     * Номер дома.
     */
    String house = "";

    /**
     * Размер страницы со списком. По умолчанию = 20.
     */
    int pageSize;

    /**
     * Set to 4 by the constructor and passed unchanged to InlineService.query.
     */
    long timeout;

    public InlineLookupRequest(final InlineService api, final InlineLookupListener listener, final String city, final String street, final String house) {
        this.api = api;
        this.listener = listener;
        this.city = city;
        this.street = street;
        this.house = house;
        // These values are fixed, so every request built here asks for page size 20 with timeout
        // 4. Callers cannot change them through this constructor.
        pageSize = 20;
        timeout = 4;
    }

    /**
     * Интерфейс слушателя.
     */
    public interface InlineLookupListener {

        /**
         * details is null on success when the city was empty, because the task then makes no call.
         */
        void onSuccess(InlineQueryResult details);

        void onError(int errorCode);
    }
}
