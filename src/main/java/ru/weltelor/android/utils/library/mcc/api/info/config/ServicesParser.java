/*
 * Turns a services response into a ServicesInfo. The base class first reads the response and sets
 * errorCode; a non-zero code leaves servicesInfo null. Otherwise each object of the "services"
 * array becomes an AppServiceInfo and each object of "categories" becomes a ServiceInfo. Both
 * kinds get their name and title through fill before their own fields, and every value is read
 * through AppConfigResponse.getString.
 */
package ru.weltelor.android.utils.library.mcc.api.info.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.utils.library.api.parser.ApiResult;
import ru.weltelor.android.utils.library.mcc.api.info.AppServiceInfo;
import ru.weltelor.android.utils.library.mcc.api.info.ServiceInfo;
import ru.weltelor.android.utils.library.mcc.api.info.ServicesInfo;

/**
 * Парсер списка сервисов: "services" (приложения) и "categories" (веб-сервисы).
 */
public final class ServicesParser extends ApiResult {

    /**
     * null after a failed response. A missing list is parsed as empty, so the loader fills it
     * from its defaults.
     */
    public ServicesInfo servicesInfo;

    @Override
    public final void parseJson(final JSONObject json) throws JSONException {
        super.parseJson(json);
        if (errorCode != 0) {
            servicesInfo = null;
            return;
        }
        // This is assigned before the arrays are read, so a JSONException from an item that is not
        // an object leaves servicesInfo non-null with its lists not yet set.
        servicesInfo = new ServicesInfo();

        final List<AppServiceInfo> services = new ArrayList<>();
        // optJSONArray gives null both for a missing key and for a value that is not an array; the
        // loop condition turns either case into an empty list.
        final JSONArray apps = json.optJSONArray("services");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            final JSONObject item = apps.getJSONObject(i);
            final AppServiceInfo service = new AppServiceInfo();
            fill(service, item);
            service.setPackageName(AppConfigResponse.getString(item, "packageName"));
            service.setActivityName(AppConfigResponse.getString(item, "activityName"));
            service.setSectionName(AppConfigResponse.getString(item, "sectionName"));
            services.add(service);
        }
        servicesInfo.setServices(services);

        final List<ServiceInfo> categories = new ArrayList<>();
        final JSONArray web = json.optJSONArray("categories");
        for (int i = 0; web != null && i < web.length(); i++) {
            final JSONObject item = web.getJSONObject(i);
            final ServiceInfo category = new ServiceInfo();
            fill(category, item);
            category.setUrl(AppConfigResponse.getString(item, "url"));
            categories.add(category);
        }
        servicesInfo.setCategories(categories);
    }

    /**
     * Shared by both lists: these are the name and title that every entry carries, whether it is
     * an app or a category.
     */
    private static void fill(final ServiceInfo service, final JSONObject item) {
        service.setName(AppConfigResponse.getString(item, "name"));
        service.setTitle(AppConfigResponse.getString(item, "title"));
    }
}
