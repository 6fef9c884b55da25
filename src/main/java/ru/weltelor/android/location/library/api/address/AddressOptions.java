/*
 * Holds a limit and ordered request parameters. setParams stores the given map itself, replacing
 * the default empty one.
 */
package ru.weltelor.android.location.library.api.address;

import java.util.LinkedHashMap;

/**
 * Вспомогательные опции запроса.
 */
public final class AddressOptions {

    protected int limit;
    protected LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public void setLimit(final int limit) {
        this.limit = limit;
    }

    public void setParams(final LinkedHashMap<String, String> params) {
        this.params = params;
    }
}
