/*
 * Carries one brands lookup into BrandsFetchTask: the API to call, the domain, section and
 * language, and the listener. The task reads these package-private fields and answers through
 * BrandsCallback, passing back the same domain, section and language with either the Brands or an
 * error code.
 */
package ru.weltelor.android.auto.app.brands.task;

import ru.weltelor.android.auto.api.auto.BrandsApi;
import ru.weltelor.android.auto.model.objects.Brands;

public final class BrandsRequest
{
    BrandsApi api;
    String domain;
    String section;
    String language;
    BrandsCallback listener = null;

    public BrandsRequest(final BrandsApi api, final BrandsCallback listener, final String domain,
                         final String section, final String language)
    {
        this.api = api;
        this.listener = listener;
        this.domain = domain;
        this.section = section;
        this.language = language;
    }

    public interface BrandsCallback
    {
        void onSuccess(final String domain, final String section, final Brands result, final String language);

        void onError(final String domain, final String section, final long errorCode, final String language);
    }
}
