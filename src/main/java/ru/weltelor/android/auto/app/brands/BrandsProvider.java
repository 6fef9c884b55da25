package ru.weltelor.android.auto.app.brands;

import java.util.List;

import ru.weltelor.android.auto.api.auto.AutoFavoritesApi;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.SingleRequestExecutor;

/**
 * Хранит API и загрузчик списка.
 * @see ru.weltelor.android.auto.app.SingleRequestExecutor
 */
public final class BrandsProvider
{
    /**
     * Загрузчик списка
     */
    private RequestExecutor<Void, List> brandsLoader;

    private AutoFavoritesApi autoApi;

    /**
     * Конструктор
     * @param autoApi Класс интеграции с бэкэндом
     */
    public BrandsProvider(final AutoFavoritesApi autoApi)
    {
        this.autoApi = autoApi;
        final BrandsTaskBase base = new BrandsTaskBase();
        // BrandsTaskBase is created first because the executor wraps it; requests take no
        // parameters (Void) and results are a raw List, so List.class is passed as the result
        // type.
        brandsLoader = new SingleRequestExecutor<Void, List>(base, List.class, false);
    }

    /**
     * Наблюдаемый результат запроса.
     */
    public final class BrandsTaskBase extends RequestExecutor.ResultObservable<Void, List>
    {

    }
}
