/*
 * Loads brand data for a brand and model, serving a cached copy that is under an hour old and
 * otherwise requesting the data from the server. The result pairs an error code, 0 on success,
 * with brands that may be a stale cached copy even when the code reports an error. The raw JSON,
 * its etag and its update time are kept per key in the form cache.
 */
package ru.weltelor.android.auto.ui.loaders;

import android.content.Context;
import android.support.v4.util.Pair;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.AutoApiException;
import ru.weltelor.android.auto.api.auto.BrandsApi;
import ru.weltelor.android.auto.api.auto.parsers.BrandsParser;
import ru.weltelor.android.auto.model.form.FormCache;
import ru.weltelor.android.auto.model.objects.Brands;
import ru.weltelor.android.auto.model.objects.NameValuePair;
import ru.weltelor.android.utils.library.api.response.RequestCancelledException;

public final class BrandsLoader extends ResultLoader {
    private String brand;
    private String model;
    /**
     * Sent with the request and passed to cacheBrands on cancel, but not part of the cache key.
     */
    private String query;
    private BrandsApi brandsApi = new BrandsApi(App.getApiExecutor());

    @Override
    public Object loadInBackground() {
        return loadBrands();
    }

    @Override
    public void onCanceled(Object data) {
        Pair<Long, Brands> result = (Pair<Long, Brands>) data;
        brandsApi.cacheBrands(query);
        super.onCanceled(result);
    }

    public BrandsLoader(Context context, String brand, String model, String query) {
        super(context);
        this.brand = brand;
        this.model = model;
        this.query = query;


    }

    private Pair<Long, Brands> loadBrands() {
        Brands cached = null;
        // Plain concatenation, so brand "ab" with model "c" and brand "a" with model "bc" share
        // the key "abc".
        String key = this.brand + this.model;

        // всегда проверяем кэш и парсим его
        FormCache cache = App.getFormCache();
        long updateTime = cache.loadUpdateTime(key);
        try {
            cached = parseBrands(cache.readCache(key));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }


        // Cancellation is checked after each slow step; a cancelled load returns null.
        if (isLoadInBackgroundCanceled()) {
            return null;
        }

        // в кэше если есть значение и ttl еще не истек отдаем его
        if (updateTime != 0L
                && System.currentTimeMillis() - updateTime < 3600000L
                && cached != null) {
            // 3600000 ms is one hour: a copy saved 30 minutes ago returns code 0 with no request,
            // while an update time of 0 always skips this shortcut.
            return new Pair<Long, Brands>(Long.valueOf(0), cached);
        }


        // Starts at -1 so an unexpected exception, swallowed below, reports -1; only a completed
        // getBrands call sets 0.
        long errorCode = -1;
        NameValuePair etagPair = null;
        try {
            if (!App.getNetworkChecker().checkConnection(false)) {
                // With no connection the code is -3 and the server is not contacted.
                throw new AutoApiException(-3L, "Internet connection problem");
            }
            // The returned pair holds the response etag in key and the raw JSON text in value.
            etagPair = brandsApi.getBrands(App.getConfigId(), this.brand, this.model, this.query);
            errorCode = 0;
        } catch (AutoApiException e) {
            errorCode = e.errorCode;
        } catch (RequestCancelledException e) {
            return null;
        } catch (Exception e2) {
        }

        if (isLoadInBackgroundCanceled()) {
            return null;
        }

        // условие первой ошибки при получении данных
        if (errorCode != 0) {
            // если есть кеш отдаем его (даже если ttl истек)
            // иначе отдаем ошибку с пустыми данными
            return new Pair<Long, Brands>(Long.valueOf(errorCode), cached);
        }

        // кешированные есть
        // ошибко не произошло
        if (cached != null) {
            // но данные не поменялись - только обновим ttl и все
            String etag = cache.loadEtag(key);
            // An etag equal to the stored one means the cached parse is current, so only the
            // update time is refreshed, restarting the hour.
            if (etagPair != null && etagPair.key.equals(etag)) {
                cache.saveUpdateTime(key, Long.valueOf(System.currentTimeMillis()));
                return new Pair<Long, Brands>(errorCode, cached);
            }
        }

        // скачанные данны отличаются от кэш - новый парсинг и постановка ttl
        if (isLoadInBackgroundCanceled()) {
            return null;
        }
        try {
            // Parsing runs before any write, so a malformed response changes nothing in the cache;
            // cached keeps its previous value and the code becomes -1.
            cached = parseBrands(etagPair.value);
            cache.writeCache(key, etagPair.value);
            cache.saveEtag(key, etagPair.key);
            cache.saveUpdateTime(key, Long.valueOf(System.currentTimeMillis()));
        } catch (IOException e1) {
            // A failed write still returns code 0 with the newly parsed brands.
            e1.printStackTrace();
        } catch (JSONException e) {
            errorCode = -1;
        }
        return new Pair<Long, Brands>(errorCode, cached);
    }

    private static Brands parseBrands(String raw) throws JSONException {
        BrandsParser parser = new BrandsParser();
        parser.parse(new JSONObject(raw));
        return parser.brands;
    }
}
