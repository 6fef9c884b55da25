/*
 * Fetches the brand list for a language, rubric, type and region. It returns the raw body paired
 * with the response's Etag header, and uses "empty" when no such header is sent. Only the region
 * forms the key given to BrandsRequest and to the inherited cache call, so getBrands and
 * cacheBrands agree on the key for each region.
 */
package ru.weltelor.android.auto.api.auto;

import com.squareup.okhttp.Headers;

import java.util.Collections;
import java.util.TreeSet;

import ru.weltelor.android.auto.api.auto.request.BrandsRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseBrands;
import ru.weltelor.android.auto.model.objects.NameValuePair;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.BaseApi;

public final class BrandsApi extends BaseApi {
    public BrandsApi(ApiExecutor executor) {
        super(executor);
    }

    public final NameValuePair getBrands(String language, String rubric, String type, String region) throws Exception {
        BrandsRequest request = new BrandsRequest(language, rubric, type, buildCacheKey(region));
        ResponseBrands brands = getExecutor().execute(request, ResponseBrands.class);
        String defaultEtag = "empty";
        Headers headers = brands.headers;
        // Header names are matched case-insensitively
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            names.add(headers.name(i));
        }
        // With the case-insensitive set, a header sent as "ETag" or "etag" still counts, and
        // OkHttp's Headers.get also matches names regardless of case.
        String etag = Collections.unmodifiableSet(names).contains("Etag") ? headers.get("Etag") : defaultEtag;
        // The pair's first value is the etag and its second is the body text.
        return new NameValuePair(etag, brands.readBody());
    }

    public final void cacheBrands(String region) {
        cache(buildCacheKey(region));
    }

    private static String buildCacheKey(String region) {
        // For example, region "77" gives "Auto_Brands_Plain_77"; a null region gives
        // "Auto_Brands_Plain_null".
        return "Auto_Brands_Plain_" + region;
    }
}
