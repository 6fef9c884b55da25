/*
 * Specializes CacheLoader for a ServicesInfo holding services and categories. The cached form is
 * the raw services reply in AppPreferences, its freshness follows the "services_last_update"
 * stamp, and fresh data comes from InfoApi.getServices. Whichever source supplies the data,
 * drawable icons are looked up by name and set on each service and category. startLoading hands
 * this loader and its listener to a ClearCacheTask. When that task reports onCleared, the listener
 * drops the task reference and pushes value to the observers of ServicesObservable.
 */
package ru.weltelor.android.utils.library.mcc.app;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

import ru.weltelor.android.utils.library.DateUtils;
import ru.weltelor.android.utils.library.TaskUtils;
import ru.weltelor.android.utils.library.api.response.ApiResponse;
import ru.weltelor.android.utils.library.api.response.ResponseHandler;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;
import ru.weltelor.android.utils.library.mcc.api.info.AppServiceInfo;
import ru.weltelor.android.utils.library.mcc.api.info.ServiceInfo;
import ru.weltelor.android.utils.library.mcc.api.info.ServicesInfo;
import ru.weltelor.android.utils.library.mcc.api.info.config.ServicesParser;
import ru.weltelor.android.utils.library.mcc.api.info.response.ResponseServices;
import ru.weltelor.android.utils.library.mcc.app.task.ClearCacheParams;
import ru.weltelor.android.utils.library.mcc.app.task.ClearCacheTask;

/**
 * Загрузчик списка сервисов. Обеспечивает кэширование и загрузку списка услуг.
 */
public abstract class ServicesLoader extends CacheLoader {

    protected AppPreferences storage;

    protected InfoApi infoEndpoints;

    protected ServicesLoadListener listener;
    protected ServicesObservable observable;

    protected Context context;

    /**
     * startLoading replaces this task and ServicesLoadListener.onCleared sets it back to null;
     * isLoading and startLoading both test it.
     */
    protected ClearCacheTask servicesCache;

    /**
     * Конструктор.
     *
     * @param pStorage  хранилище настроек
     * @param pEndpoint конечный пункт модуля Info
     * @param pContext  контекст приложения
     */
    public ServicesLoader(@NonNull final Context pContext, @NonNull final InfoApi pEndpoint, @NonNull final AppPreferences pStorage) {
        context = pContext;
        infoEndpoints = pEndpoint;
        storage = pStorage;

        observable = new ServicesObservable();
        listener = new ServicesLoadListener();
    }

    /**
     * @return обсервейбл
     */
    public final ServicesObservable getObservable() {
        return observable;
    }

    /**
     * @return true, пока не завершится загрузка услуг
     */
    public final boolean isLoading() {
        return TaskUtils.isRunning(servicesCache);
    }

    /**
     * Стартует загрузку списка сервисов.
     *
     * @return true, если загрузка была запущена.
     */
    public final boolean startLoading() {
        final boolean result;
        // Only one task runs at a time: a call made while a task is running returns false and
        // starts nothing.
        if (!TaskUtils.isRunning(servicesCache)) {
            result = true;
            servicesCache = new ClearCacheTask();
            servicesCache.execute(new ClearCacheParams(this, listener));
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public final void setDefault() {
        // Each call builds a fresh ServicesInfo from the subclass lists. getFallback calls this
        // only while fallback is null, and load() calls it when nothing was loaded.
        fallback = new ServicesInfo();
        ((ServicesInfo) fallback).setServices(getServices());
        ((ServicesInfo) fallback).setCategories(getCategories());
    }

    @Override
    public final void merge(final Object loaded, final Object fallback) {
        // Categories and services are filled independently, and a null list counts as empty. For
        // example, a reply with three services and no categories keeps its three services and
        // takes the default categories.
        final ServicesInfo info = (ServicesInfo) loaded;
        final ServicesInfo def = (ServicesInfo) fallback;

        if (info.getCategories() == null || info.getCategories().size() == 0) {
            // категории пустые, вставляем значение по-умолчанию
            info.setCategories(def.getCategories());
        }

        if (info.getServices() == null || info.getServices().size() == 0) {
            // список сервисов пустой, вставляем значение по-умолчанию
            info.setServices(def.getServices());
        }
    }

    @Override
    public final boolean isComplete(final Object loaded) {
        final ServicesInfo info = (ServicesInfo) loaded;
        // Both lists must be non-null and non-empty, which is the same test merge uses to decide
        // which list to replace.
        return info.getCategories() != null
               && info.getCategories().size() > 0
               && info.getServices() != null
               && info.getServices().size() > 0;
    }

    @Override
    protected final boolean hasLocalCache() {
        // Reads the stamp that ServicesResponseHandler writes; true makes load() use the cached
        // reply instead of fetching.
        return storage.getPolicy().isUpToDate("services_last_update", "");
    }

    @Override
    protected final void loadLocal() {
        try {
            final String cached = storage.getServicesResponse();
            if (!TextUtils.isEmpty(cached)) {
                // A new parser is used on each call. value is set before icons are applied, so if
                // applyIcons throws, the catch below leaves value already assigned.
                final ServicesParser parser = new ServicesParser();
                parser.parseJson(new JSONObject(cached));
                value = parser.servicesInfo;
                applyIcons((ServicesInfo) value);
            }
        } catch (final Exception e) {
            new StringBuilder("Can't load local data: ").append(e.getMessage());
        }
    }

    @Override
    protected final void fetchRemote() {
        try {
            // isForced selects 2 instead of 1 for the first argument. Icon ids are resolved at
            // load time, so the stored reply needs no icon data.
            value = infoEndpoints.getServices(isForced() ? 2 : 1, new ServicesResponseHandler());
            applyIcons((ServicesInfo) value);
        } catch (final MccApiException e) {
            new StringBuilder("Services instantiate problem: ").append(e.getMessage());
        } catch (final Exception e) {
            new StringBuilder("Services instantiate problem: ").append(e.getMessage());
        }
    }

    /**
     * Применяет иконки для переданного набора данных об услугах.
     *
     * @param pInfo набор информации об услугах
     */
    private void applyIcons(final ServicesInfo pInfo) {
        // Both lists are iterated directly, so a ServicesInfo with a null list throws here, and
        // the callers' catch blocks absorb the exception.
        final Resources res = context.getResources();
        final String packageName = context.getPackageName();
        String iconName;

        // иконки сервисов
        for (final AppServiceInfo service : pInfo.getServices()) {
            iconName = iconName(service.getName());
            service.setIcon(iconId(res, iconName, packageName));
        }

        // иконки категорий
        for (final ServiceInfo category : pInfo.getCategories()) {
            iconName = iconName(category.getName());
            category.setIcon(iconId(res, iconName, packageName));
        }
    }

    private static int iconId(final Resources pRes, final String pName, final String pPackage) {
        // Resources.getIdentifier returns 0 when the package has no drawable of that name, so an
        // unknown name gives icon 0.
        return pRes.getIdentifier(pName, "drawable", pPackage);
    }

    private static String iconName(final String pName) {
        // For example, a service named news is matched to the drawable services_ic_news.
        return "services_ic_" + pName;
    }

    /**
     * @return true, если запрос списка сервисов нужно выполнить с параметром 2 вместо 1
     */
    protected abstract boolean isForced();

    /**
     * @return список услуг, если с сервера не удалось получить новых или данные устарели
     */
    protected abstract List<AppServiceInfo> getServices();

    /**
     * @return список категорий, если с сервера не удалось получить новых или данные устарели
     */
    protected abstract List<ServiceInfo> getCategories();

    /**
     * Обработчик ответа с набором онлайн-услуг для сохранения данных.
     */
    private final class ServicesResponseHandler implements ResponseHandler {

        @Override
        public final void onResponse(final ApiResponse response) {
            // The cast relies on the services reply being a ResponseServices. The body is written
            // before the stamp, so a failed read leaves the stamp unchanged.
            final ResponseServices httpResponse = (ResponseServices) response;
            try {
                storage.setServicesResponse(httpResponse.readBody());
                storage.getPolicy().setLastUpdate("services_last_update", "", DateUtils.currentCalendar());
            } catch (final IOException e) {
                new StringBuilder("Can't save response data: ").append(e.getMessage());
            }
        }
    }

    /**
     * Обсервейбл для оповещения подписчиков о готовности списка доступных услуг.
     */
    public final class ServicesObservable extends Observable {

        @Override
        protected final void setChanged() {
            // Observable.setChanged is protected in java.util. Overriding it in this package lets
            // ServicesLoadListener call it, and notifyObservers delivers nothing unless it has
            // been called first.
            super.setChanged();
        }
    }

    /**
     * Внутренний коллбэк для авто-загрузки списка сервисов.
     */
    public final class ServicesLoadListener implements ClearCacheParams.ClearCacheListener {

        @Override
        public final void onCleared() {
            // Clearing the reference marks the load as finished for startLoading and isLoading.
            // The raw value field is sent rather than get(), so observers receive null when no
            // data was loaded.
            servicesCache = null;
            observable.setChanged();
            observable.notifyObservers(value);
        }
    }
}
