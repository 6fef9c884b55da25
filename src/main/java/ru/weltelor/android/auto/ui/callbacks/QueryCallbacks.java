/*
 * Callbacks that show or hide one query given as a key-value pair, or show an insertion-ordered
 * map of filters.
 */
package ru.weltelor.android.auto.ui.callbacks;

import android.support.v4.util.Pair;

import java.util.LinkedHashMap;

public interface QueryCallbacks {
    void showQuery(Pair<String, String> query);

    void showFilters(LinkedHashMap<String, String> filters);

    void hideQuery(Pair<String, String> query);

}
