/*
 * Collects a screen view's names and attributes; build() merges the alternative fields into the
 * three content fields.
 */
package ru.weltelor.android.utils.library.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A screen view: its name, type and id, and attributes. Screens set the name as screenName, the
 * type as category and the id as type, label or action; Analytics reads them as contentName,
 * contentType and contentId.
 */
public class AnalyticsParamsBuilder {
    public String contentName;
    public String contentType;
    public String contentId;
    public String screenName;
    public String category;
    public String type;
    public String label;
    public String action;
    public final Map<String, String> attributes = new LinkedHashMap<>();

    public AnalyticsParamsBuilder put(String key, String value) {
        // A repeated key replaces the value but keeps its first position.
        attributes.put(key, value);
        return this;
    }

    public AnalyticsParamsBuilder addParam(String key, String value) {
        return put(key, value);
    }

    /**
     * Fills the content fields that are empty from the names the screens set.
     */
    AnalyticsParamsBuilder build() {
        contentName = first(contentName, screenName);
        contentType = first(contentType, category);
        // Example: with contentId null, type empty and label x, first(label, action) gives x, the
        // empty type falls through to x, and contentId becomes x.
        contentId = first(contentId, first(type, first(label, action)));
        return this;
    }

    private static String first(String value, String fallback) {
        // Null and empty both count as missing, but a value made only of spaces is kept.
        return value != null && !value.isEmpty() ? value : fallback;
    }
}
