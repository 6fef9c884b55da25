/*
 * Carries an event name and its parameters as strings.
 */
package ru.weltelor.android.utils.library.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named event with text parameters in the order they were put.
 */
public class AnalyticsEvent {
    public final String name;
    public final Map<String, String> params = new LinkedHashMap<>();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    /**
     * Stores the value as its text; put, putParam and addParam are the same call.
     */
    public AnalyticsEvent put(String key, Object value) {
        // String.valueOf turns null into the text null and 12 into 12; putting a key again
        // replaces its value but keeps its first position.
        params.put(key, String.valueOf(value));
        return this;
    }

    public AnalyticsEvent putParam(String key, Object value) {
        return put(key, value);
    }

    public AnalyticsEvent addParam(String key, Object value) {
        return put(key, value);
    }
}
