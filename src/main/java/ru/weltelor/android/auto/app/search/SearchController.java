/*
 * Builds and runs auto-search requests against the API the controller holds: saving a search into
 * the app's search history, loading a snapshot page of listings, fetching one ad's details,
 * sending an abuse report and removing history entries. Each request body is built in a static
 * callable class that holds the controller, and DetailsCall, SnapshotCall and AbuseCall use that
 * reference only to reach its api field. The work runs wherever the callable is executed or
 * subscribed. The constructor wires the executors: the ad-details task reports through a
 * ResultForwarder, while the two Void executors get no listener. BusResultSubscriber turns a
 * finished Single into a BusException event on the shared RxBus.
 */
package ru.weltelor.android.auto.app.search;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.AutoSearchApi;
import ru.weltelor.android.auto.api.auto.bus.BusException;
import ru.weltelor.android.auto.api.auto.bus.RxBus;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.request.ExtraParamsRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseDetails;
import ru.weltelor.android.auto.api.auto.response.ResponseSnapshotList;
import ru.weltelor.android.auto.app.NullCallable;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.ResultForwarder;
import ru.weltelor.android.auto.app.SingleRequestExecutor;
import ru.weltelor.android.auto.app.TaggedCallable;
import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;
import ru.weltelor.android.utils.library.api.response.SimpleResponse;

import rx.Single;
import rx.SingleSubscriber;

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
    /**
     * Read through the controller reference by DetailsCall, SnapshotCall and AbuseCall.
     */
    AutoSearchApi api;

    public SearchController(AutoSearchApi api) {
        this.api = api;
        // The forwarder is assigned only to advertisementTask; saveTask and clearTask get no
        // listener here.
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
        final String name = "";
        // The callable runs only when the executor runs it, and the executor's boolean result is
        // returned as is. addQuery throws IllegalArgumentException if rubricParams or params is
        // null. A JSONException raised while writing leaves the history unchanged, since its edits
        // are applied only at the end.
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
        // Single.fromCallable defers the work: nothing is sent until subscribe, and each new
        // subscription calls SnapshotCall again and so issues a fresh request. The emitted value
        // is the response's snapshots field, passed through an unchecked cast.
        return Single.fromCallable(new SnapshotCall(this, rubricParams, params, token));
    }

    /**
     * запрос детальной информации по объявлению
     */
    public static final class DetailsCall implements TaggedCallable
    {
        final SearchController controller;
        final RubricParams rubricParams;

        final long advId;

        public DetailsCall(SearchController searchcontroller, RubricParams rubricparams, long l)
        {
            controller = searchcontroller;
            rubricParams = rubricparams;
            advId = l;
        }

        @Override
        public final Object call()
            throws Exception
        {
            // Starts from the rubric's own params and adds the ad id as AdvID, so every rubric
            // field is sent along with the id. Only the advertisement field of the parsed
            // ResponseDetails is returned, and client errors propagate to whoever runs the call.
            AutoSearchApi api = controller.api;
            RubricParams rubricparams = rubricParams;
            long l = advId;
            Params params = rubricparams.toParams();
            params.addLongParam("AdvID", l);
            ApiRequest apirequest = new ApiRequest("Details", params, ResponseDetails.class, "Auto_Search_Details");
            return api.getClient().execute(apirequest, ResponseDetails.class).advertisement;
        }

        @Override
        public final Object getTag()
        {
            // Same string as the tag given to the ApiRequest in call.
            return "Auto_Search_Details";
        }
    }

    //запрос на очистку данных из истории по списку индексов
    public static final class RemoveQueriesCall extends NullCallable
    {
        final SearchController controller;
        final List indexes;

        public RemoveQueriesCall(SearchController searchcontroller, List list)
        {
            super();
            controller = searchcontroller;
            indexes = list;
        }

        @Override
        public final Object call()
            throws JSONException
        {
            // indexes count from the newest entry, matching the reversed order of getQueries;
            // SearchHistory.removeQueries does the mapping.
            App.getSearchHistory().removeQueries(indexes);
            return null;
        }
    }

    // snapshot запрос списка объявлений
    public static final class SnapshotCall
        implements Callable
    {
        final SearchController controller;
        final RubricParams rubricParams;
        final Params filterParams;
        final String searchKey;

        public SnapshotCall(SearchController searchcontroller, RubricParams rubricparams, Params params, String s)
        {
            controller = searchcontroller;
            rubricParams = rubricparams;
            filterParams = params;
            searchKey = s;
        }

        @Override
        public final Object call()
            throws Exception
        {
            AutoSearchApi api = controller.api;
            RubricParams rubricparams = rubricParams;
            Params params = filterParams;
            String s = searchKey;
            // Filter params are merged on top of the rubric params. ss_key is added only for a
            // non-empty token, so both null and empty select the first page itself.
            Params params1 = rubricparams.toParams();
            params1.addParams(params);
            if (!TextUtils.isEmpty(s))
            {
                params1.addParam("ss_key", s);
            }
            ApiRequest apirequest = new ApiRequest("SearchSnapshot", params1, ResponseSnapshotList.class, "Auto_Search_List_Snapshot");
            return api.getClient().execute(apirequest, ResponseSnapshotList.class).snapshots;
        }
    }

    //запрос на отправку жалобы на объявление
    public static final class AbuseCall
        implements Callable
    {
        final SearchController controller;
        final RubricParams rubricParams;
        final long advId;
        final String text;
        final String captchaCode;

        public AbuseCall(SearchController searchcontroller, RubricParams rubricparams, long l, String s, String s1)
        {
            controller = searchcontroller;
            rubricParams = rubricparams;
            advId = l;
            text = s;
            captchaCode = s1;
        }

        @Override
        public final Object call()
            throws Exception
        {
            AutoSearchApi api = controller.api;
            RubricParams rubricparams = rubricParams;
            long l = advId;
            String s = text;
            String s1 = captchaCode;
            // Two param sets are built. params goes to ExtraParamsRequest as the extra set and
            // carries regid plus token, while params1 starts from the rubric's params and carries
            // the report itself. When rubricparams.token is non-empty it is sent and captcha_code
            // is not; otherwise captcha_code goes into params1 and no token key is added.
            Params params = new Params();
            Params params1 = rubricparams.toParams();
            params.addParam("regid", rubricparams.regId);
            if (!TextUtils.isEmpty(rubricparams.token))
            {
                params.addParam("token", rubricparams.token);
            } else
            {
                params1.addParam("captcha_code", s1);
            }
            params1.addParam("rubric", rubricparams.rubric);
            params1.addParam("subrubric", rubricparams.subrubric);
            params1.addLongParam("AdvID", l);
            params1.addParam("Text", s);
            ExtraParamsRequest extraparamsrequest = new ExtraParamsRequest("Abuse", params, params1, SimpleResponse.class, "Auto_Search_Abuse");
            // The SimpleResponse is discarded; success is signalled only by returning without an
            // exception.
            api.getClient().execute(extraparamsrequest, SimpleResponse.class);
            return null;
        }
    }

    //публикация результата в шину событий
    public static final class BusResultSubscriber extends SingleSubscriber
    {
        final SearchController controller;

        public BusResultSubscriber(SearchController searchcontroller)
        {
            super();
            controller = searchcontroller;
        }

        /**
         * Success posts a BusException built with no throwable and ignores the emitted value,
         * while onError posts one that wraps the error.
         */
        @Override
        public final void onSuccess(Object obj)
        {
            RxBus.getInstance().post(new BusException());
        }

        @Override
        public final void onError(Throwable throwable)
        {
            RxBus.getInstance().post(new BusException(throwable));
        }
    }

}
