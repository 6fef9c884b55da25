/*
 * Holds one app-type service: the inherited name, title, icon and url, plus a package, an activity
 * and a section name. The package name starts as an empty string, and the activity and section
 * names start as null.
 */
package ru.weltelor.android.utils.library.mcc.api.info;

/**
 * Сервис-приложение: пакет, активити для запуска и имя раздела.
 */
public class AppServiceInfo extends ServiceInfo {

    private String packageName = "";
    private String activityName;
    private String sectionName;

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public final String getActivityName() {
        return activityName;
    }

    public final void setActivityName(final String activityName) {
        this.activityName = activityName;
    }

    public final void setSectionName(final String sectionName) {
        this.sectionName = sectionName;
    }
}
