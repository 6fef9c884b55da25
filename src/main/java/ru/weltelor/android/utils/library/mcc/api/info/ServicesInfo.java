/*
 * Holds the two lists that a services response yields: app services and web categories. Both start
 * as null, and the setters store the list they are given.
 */
package ru.weltelor.android.utils.library.mcc.api.info;

import java.util.List;

/**
 * Набор онлайн-услуг: сервисы-приложения и категории веб-сервисов.
 */
public class ServicesInfo {

    private List<AppServiceInfo> services;
    private List<ServiceInfo> categories;

    public final List<AppServiceInfo> getServices() {
        return services;
    }

    public final void setServices(final List<AppServiceInfo> services) {
        this.services = services;
    }

    public final List<ServiceInfo> getCategories() {
        return categories;
    }

    public final void setCategories(final List<ServiceInfo> categories) {
        this.categories = categories;
    }
}
