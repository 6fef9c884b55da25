/*
 * Feeds the library ServicesLoader two fixed-order lists built from SiteConfig maps. One lists
 * apps to offer, taken from entries that have a package name. The other lists web categories,
 * taken from entries that have a URL. Titles and icons are constants here, while package, section
 * and URL values come from SiteConfig. Remote loading is allowed only while online, and the force
 * flag follows the large-screen check.
 */
package ru.weltelor.android.auto.app.services;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.SiteConfig;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;
import ru.weltelor.android.utils.library.mcc.api.info.AppServiceInfo;
import ru.weltelor.android.utils.library.mcc.api.info.ServiceInfo;
import ru.weltelor.android.utils.library.mcc.app.AppPreferences;
import ru.weltelor.android.utils.library.mcc.app.ServicesLoader;

public final class ServicesProvider extends ServicesLoader
{
    public ServicesProvider(@NonNull InfoApi infoApi, @NonNull AppPreferences appPreferences)
    {
        // The base loader receives App.getContext(), so the application context must already be
        // set when this is constructed.
        super(App.getContext(), infoApi, appPreferences);
    }

    @Override
    protected final boolean isForced()
    {
        return App.isLargeScreen();
    }

    @Override
    protected final boolean isRemoteEnabled()
    {
        return App.getNetworkChecker().isOnline();
    }

    /**
     * An id is listed only if SiteConfig.packages has it, so an id with no package yields no entry
     * at all. The order follows these checks, with home first and afisha last. Eight ids are
     * checked here, and auto is not one of them.
     */
    @Override
    protected final List<AppServiceInfo> getServices()
    {
        List<AppServiceInfo> services = new ArrayList<>();
        if (SiteConfig.packages.containsKey(SiteConfig.home))
        {
            services.add(createServiceInfo(SiteConfig.home, "cityportal.example", R.drawable.services_ic_title));
        }
        if (SiteConfig.packages.containsKey(SiteConfig.news))
        {
            services.add(createServiceInfo(SiteConfig.news, "Новости", R.drawable.services_ic_news));
        }
        if (SiteConfig.packages.containsKey(SiteConfig.weather))
        {
            services.add(createServiceInfo(SiteConfig.weather, "Погода", R.drawable.services_ic_weather));
        }
        if (SiteConfig.packages.containsKey(SiteConfig.exchange))
        {
            services.add(createServiceInfo(SiteConfig.exchange, "Курсы валют", R.drawable.services_ic_exchange));
        }
        if (SiteConfig.packages.containsKey(SiteConfig.job))
        {
            services.add(createServiceInfo(SiteConfig.job, "Работа", R.drawable.services_ic_job));
        }
        if (SiteConfig.packages.containsKey(SiteConfig.realty))
        {
            services.add(createServiceInfo(SiteConfig.realty, "Недвижимость", R.drawable.services_ic_realty));
        }
        if (SiteConfig.packages.containsKey(SiteConfig.market))
        {
            services.add(createServiceInfo(SiteConfig.market, "Объявления", R.drawable.services_ic_board));
        }
        if (SiteConfig.packages.containsKey(SiteConfig.afisha))
        {
            services.add(createServiceInfo(SiteConfig.afisha, "Афиша", R.drawable.services_ic_afisha));
        }
        return services;
    }

    /**
     * Every caller checks the package key first, so setPackageName gets the mapped value. A
     * section name is set only when SiteConfig.sectionNames has one for the id; otherwise it stays
     * unset.
     */
    private static AppServiceInfo createServiceInfo(int id, String title, int iconId)
    {
        AppServiceInfo serviceInfo = new AppServiceInfo();
        serviceInfo.setTitle(title);
        serviceInfo.setIcon(iconId);
        serviceInfo.setPackageName(SiteConfig.packages.get(id));
        if (SiteConfig.sectionNames.containsKey(id))
        {
            serviceInfo.setSectionName(SiteConfig.sectionNames.get(id));
        }
        return serviceInfo;
    }

    /**
     * Follows the same pattern keyed on SiteConfig.urls, over nine ids including auto, which sits
     * between job and realty. For example, with only news and auto URLs present the list is news,
     * then auto.
     */
    @Override
    protected final List<ServiceInfo> getCategories()
    {
        List<ServiceInfo> categories = new ArrayList<>();
        if (SiteConfig.urls.containsKey(SiteConfig.home))
        {
            categories.add(createServiceItem(SiteConfig.home, "cityportal.example", R.drawable.services_ic_title));
        }
        if (SiteConfig.urls.containsKey(SiteConfig.news))
        {
            categories.add(createServiceItem(SiteConfig.news, "Новости", R.drawable.services_ic_news));
        }
        if (SiteConfig.urls.containsKey(SiteConfig.weather))
        {
            categories.add(createServiceItem(SiteConfig.weather, "Погода", R.drawable.services_ic_weather));
        }
        if (SiteConfig.urls.containsKey(SiteConfig.exchange))
        {
            categories.add(createServiceItem(SiteConfig.exchange, "Курсы валют", R.drawable.services_ic_exchange));
        }
        if (SiteConfig.urls.containsKey(SiteConfig.job))
        {
            categories.add(createServiceItem(SiteConfig.job, "Работа", R.drawable.services_ic_job));
        }
        if (SiteConfig.urls.containsKey(SiteConfig.auto))
        {
            categories.add(createServiceItem(SiteConfig.auto, "Авто", R.drawable.services_ic_auto));
        }
        if (SiteConfig.urls.containsKey(SiteConfig.realty))
        {
            categories.add(createServiceItem(SiteConfig.realty, "Недвижимость", R.drawable.services_ic_realty));
        }
        if (SiteConfig.urls.containsKey(SiteConfig.market))
        {
            categories.add(createServiceItem(SiteConfig.market, "Объявления", R.drawable.services_ic_board));
        }
        if (SiteConfig.urls.containsKey(SiteConfig.afisha))
        {
            categories.add(createServiceItem(SiteConfig.afisha, "Афиша", R.drawable.services_ic_afisha));
        }
        return categories;
    }

    /**
     * The URL from SiteConfig.urls passes through App.qualifyUrl before it is stored. No package
     * or section name is set on these items.
     */
    private static ServiceInfo createServiceItem(int id, String title, int iconId)
    {
        ServiceInfo serviceItem = new ServiceInfo();
        serviceItem.setTitle(title);
        serviceItem.setIcon(iconId);
        serviceItem.setUrl(App.qualifyUrl(SiteConfig.urls.get(id)));
        return serviceItem;
    }
}
