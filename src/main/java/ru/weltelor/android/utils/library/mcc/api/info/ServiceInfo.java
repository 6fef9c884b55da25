/*
 * Plain holder of one service entry, filled through setters. Name, title and url start as empty
 * strings, and the icon resource id starts at 0 until setIcon is called.
 */
package ru.weltelor.android.utils.library.mcc.api.info;

/**
 * Сервис в списке: имя (по нему ищется иконка), заголовок, иконка и адрес веб-сервиса.
 */
public class ServiceInfo {

    private String name = "";
    private String title = "";
    private int iconResId;
    private String url = "";

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final int getIconResId() {
        return iconResId;
    }

    /**
     * Unlike the other setters, this one is not named after its field; getIconResId reads back
     * what it stores.
     */
    public final void setIcon(final int iconResId) {
        this.iconResId = iconResId;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }
}
