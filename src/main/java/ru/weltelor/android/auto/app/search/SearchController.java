package ru.weltelor.android.auto.app.search;

import org.json.JSONException;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.AutoSearchApi;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.NullCallable;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.ResultForwarder;
import ru.weltelor.android.auto.app.SingleRequestExecutor;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;

import rx.Single;

/**
 * Owns the search-side tasks. All of them share the one AutoSearchApi passed to the constructor.
 */
public final class SearchController {

    public final class SaveQueryTask extends RequestExecutor.ResultObservable<Void, Void> {
    }

    public final class ClearQueryTask extends RequestExecutor.ResultObservable<Void, Void> {
    }

    /**
     * Результат выполнения запроса детального объявления
     */
    public final class AdvertisementResult extends RequestExecutor.ResultObservable<Void, Advertisement> {
    }

    /**
     * Запрос детального объявления
     */
    public final class AdvertisementTask extends SingleRequestExecutor<Void, Advertisement> {
        /**
         * Set by callers. Nothing in this class reads it.
         */
        public long timestamp;

        public AdvertisementTask() {
            super(new AdvertisementResult(), Advertisement.class, true);
        }
    }

    /**
     * Сохранение поискового запроса
     */
    public RequestExecutor<Void, Void> saveTask;
    public RequestExecutor<Void, Void> clearTask;
    /**
     * Запрос детального объявления
     */

    public AdvertisementTask advertisementTask;
    AutoSearchApi api;

    public SearchController(AutoSearchApi api) {
        this.api = api;
        // The forwarder is built on the same api as the callables, so advertisement results go to
        // listeners of that api.
        ResultForwarder forwarder = new ResultForwarder(api);
        advertisementTask = new AdvertisementTask();
        advertisementTask.listener = forwarder;
        this.saveTask = new SingleRequestExecutor<>(new ClearQueryTask(), Void.class, false);
        this.clearTask = new SingleRequestExecutor<>(new SaveQueryTask(), Void.class, false);
    }

    /**
     * cохранить поисковый запрос в базу
     */
    public boolean search(final RubricParams rubricParams, final Params params, final DescParams descParams) {
        // Every query saved from here has the same name. History entries compare by name, rubric
        // and filter, so a repeat of the same search is matched as a duplicate.
        final String name = "";
        // The history write runs inside the task, not on the calling thread.
        return saveTask.execute(new NullCallable() {
            @Override
            public Object call() throws JSONException {
                App.getSearchHistory().addQuery(name, rubricParams, params, descParams);
                return null;
            }
        });
    }

    /**
     * Страница поиска; запрос уходит при подписке. token - ss_key первой страницы, пустой для неё
     * самой.
     */
    @SuppressWarnings("unchecked")
    public Single<ExtendedAdvGroup> search(RubricParams rubricParams, Params params, String token) {
        return Single.fromCallable(new SearchController$4(this, rubricParams, params, token));
    }

}
