/*
 * Wraps an insertion-ordered map from string keys to long counts.
 */
package ru.weltelor.android.auto.model.objects;

import java.util.LinkedHashMap;

public final class CounterMap {
    public LinkedHashMap<String, Long> counters = new LinkedHashMap<>();
}
