/*
 * Holds the reference data used for search filters and builds ordered id-to-title option maps from
 * it. valuesByType maps an attribute type to its own id-to-title map. Each of the six
 * per-attribute filter maps assigns a list of allowed ids to a key. Each get...Options method
 * pairs one fixed attribute type with one filter map. It picks an id list through lookupOptions,
 * and filterByKeys then resolves those ids to titles. The lookups only read the public fields and
 * never change them.
 */
package ru.weltelor.android.auto.model.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Справочник для фильтрации
 */
public final class FilterCatalog {
    public HashMap<String, Map<String, String>> valuesByType = new HashMap<>();

    public Map<String, ColorItem> colors = new LinkedHashMap<>();
    public Map<String, ColorItem> colorsById = new LinkedHashMap<>();

    public Map<String, KeyValue> groups = new LinkedHashMap<>();

    public HashMap<String, List<String>> gearBoxFilters = new HashMap<>();
    public HashMap<String, List<String>> driveFilters = new HashMap<>();
    public HashMap<String, List<String>> bodyTypeFilters = new HashMap<>();
    public HashMap<String, List<String>> stateFilters = new HashMap<>();
    public HashMap<String, List<String>> diameterFilters = new HashMap<>();
    public HashMap<String, List<String>> otherOptionFilters = new HashMap<>();

    public boolean enabled = true;
    public String defaultKey = "0010010220000010000000";
    public String fallbackKey = "0010010220000000000000";

    /**
     * Returns the id-to-title map stored for this attribute type, or null when the type is absent.
     */
    public final Map<String, String> getAttributes(String key) {
        return valuesByType.get(key);
    }

    public final Map<String, String> getGearBoxOptions(String key) {
        return lookupOptions("GearBox", key, gearBoxFilters);
    }

    public final Map<String, String> getDriveOptions(String key) {
        return lookupOptions("Drive", key, driveFilters);
    }

    public final Map<String, String> getBodyTypeOptions(String key) {
        return lookupOptions("BodyType", key, bodyTypeFilters);
    }

    public final Map<String, String> getStateOptions(String key) {
        return lookupOptions("State", key, stateFilters);
    }

    public final Map<String, String> getDiameterOptions(String key) {
        return lookupOptions("Diameter", key, diameterFilters);
    }

    public final Map<String, String> getOtherOptions(String key) {
        return lookupOptions("optionsOther", key, otherOptionFilters);
    }

    /**
     * Chooses ids by exact key first, then by the "*" entry, and otherwise uses an empty list,
     * which gives an empty map. Example: the key "5" is missing and "*" maps to ["1","2"], so ids
     * 1 and 2 are used.
     */
    private Map<String, String> lookupOptions(
            String attributeKey,
            String optionKey,
            HashMap<String, List<String>> filter
    ) {
        List<String> finalKeys = new ArrayList<>();
        if (filter.containsKey(optionKey)) {
            finalKeys = filter.get(optionKey);
        } else if (filter.containsKey("*")) {
            finalKeys = filter.get("*");
        }

        return filterByKeys(attributeKey, finalKeys);
    }

    /**
     * Walks the ids in list order, so the LinkedHashMap keeps that order. Ids with no title are
     * dropped. An unknown type yields an empty map. Example: keys ["2","9"] with dic {"2":"A"}
     * gives {"2":"A"}.
     */
    private Map<String, String> filterByKeys(String type, List<String> keys) {
        LinkedHashMap<String, String> options = new LinkedHashMap<>();
        if (this.valuesByType.containsKey(type)) {
            Map<String, String> dic = this.getAttributes(type);
            for (String key : keys) {
                String value = dic.get(key);
                if (value != null) {
                    options.put(String.valueOf(key), value);
                }
            }
        }
        return options;
    }
}
