/*
 * Loads the parsed Brands for one domain and section on a background thread and reports them to a
 * BrandsRequest callback on the main thread. fetchBrands first parses the cached JSON and returns
 * it if the last check was under an hour ago. Otherwise it asks BrandsApi, keeps the cache when
 * the returned ETag matches, or parses and stores the new body. The outcome reaches onPostExecute
 * through the errorCode and brands fields, not through the Integer result.
 */
package ru.weltelor.android.auto.app.brands.task;

import android.os.AsyncTask;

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

/**
 * AsyncTask для получения вложенных данных (бренды/модели/...) для указанного раздела.
 * Сначала читает данные из кэша; если их нет или они устарели, делает запрос с помощью BrandsApi.
 */
public final class BrandsFetchTask extends AsyncTask<BrandsRequest, Void, Integer>
{
    /**
     * Zero means success, and any other value selects onError. It holds the AutoApiException code,
     * -3 when offline, or -1 for other request failures and unparseable responses.
     */
    private long errorCode = 0L;
    private String domain;
    private String section;
    private Brands brands = null;
    private String language;

    private BrandsRequest.BrandsCallback listener = null;

    @Override
    protected final Integer doInBackground(final BrandsRequest... params)
    {
        return fetchBrands(params);
    }

    /**
     * AsyncTask calls this on the main thread only for tasks that were not cancelled, so a
     * cancelled load reaches neither callback method.
     */
    @Override
    protected final void onPostExecute(final Integer result)
    {
        super.onPostExecute(result);
        if (listener != null)
        {
            if (errorCode != 0L)
            {
                listener.onError(domain, section, errorCode, language);
            }
            else
            {
                listener.onSuccess(domain, section, brands, language);
            }
        }
    }

    /**
     * Only params[0] is read. Every path returns 0, so the caller learns the outcome from
     * errorCode and brands.
     */
    private Integer fetchBrands(final BrandsRequest... params)
    {
        errorCode = 0L;
        final BrandsApi api = params[0].api;
        listener = params[0].listener;
        domain = params[0].domain;
        section = params[0].section;
        language = params[0].language;

        // The key is plain concatenation: domain "a" and section "b" give "ab". Cache text, ETag
        // and update time are all stored under it.
        final String cacheKey = domain + section;
        final FormCache cache = App.getFormCache();
        final long updateTime = cache.loadUpdateTime(cacheKey);

        // Пытаемся прочитать записи из кэша
        try
        {
            if (!isCancelled())
            {
                brands = parseBrands(cache.readCache(cacheKey));
            }
        }
        catch (final IOException ex)
        {
            ex.printStackTrace();
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
        }

        // Вычисляем пора ли обновиться
        if ((updateTime != 0L) && ((System.currentTimeMillis() - updateTime) < (60 * 60 * 1000L))
                && brands != null)
        {
            // Reached when a check time exists, the cache parsed, and less than 3,600,000 ms has
            // passed. A check 20 minutes ago gives 1,200,000 ms, so the cached brands are returned
            // with no request.
            return 0;
        }

        // Выполняем сетевой запрос вне зависимости от наличия данных в кеше
        NameValuePair result = null;
        // Being offline is turned into an AutoApiException with code -3, so it takes the same
        // catch as API errors.
        try
        {
            if (!isCancelled())
            {
                if (App.getNetworkChecker().checkConnection(false))
                {
                    result = api.getBrands(App.getConfigId(), domain, section, language);
                }
                else
                {
                    throw new AutoApiException(-3L, "Internet connection problem");
                }
            }
        }
        catch (final AutoApiException ex)
        {
            errorCode = ex.code;
            return 0;
        }
        catch (final RequestCancelledException rex)
        {
            // The task marks itself cancelled and falls through. The isCancelled checks below then
            // skip both the ETag comparison and the write.
            cancel(false);
        }
        catch (final Exception ex)
        {
            errorCode = -1;
            return 0;
        }

        // Если данные уже есть в кэше и сервер вернул тот же ETag,
        // обновляем только время последней проверки
        if (!isCancelled() && (brands != null))
        {
            // result.key is the ETag and result.value the JSON body. On a match the cached brands
            // stay the result and only the check time moves, which restarts the one-hour window.
            final String savedETag = cache.loadEtag(cacheKey);
            if ((result != null) && result.key.equals(savedETag))
            {
                cache.saveUpdateTime(cacheKey, System.currentTimeMillis());
                return 0;
            }
        }

        // Пытаемся сохранить в память коллекцию брендов из полученного JSON
        try
        {
            if (!isCancelled())
            {
                // Parsing comes before writing, so a body that fails to parse sets errorCode -1
                // and leaves the stored cache, ETag and time unchanged.
                brands = parseBrands(result.value);
                cache.writeCache(cacheKey, result.value);
                cache.saveEtag(cacheKey, result.key);
                cache.saveUpdateTime(cacheKey, System.currentTimeMillis());
            }
        }
        catch (final IOException ex)
        {
            // A failed write is only logged. brands already holds the fresh data, so success is
            // still reported.
            ex.printStackTrace();
        }
        catch (final JSONException ex)
        {
            errorCode = -1;
        }
        return 0;
    }

    private static Brands parseBrands(final String contents) throws JSONException
    {
        final BrandsParser parser = new BrandsParser();
        final JSONObject rootObject = new JSONObject(contents);
        parser.parse(rootObject);
        return parser.brands;
    }
}
