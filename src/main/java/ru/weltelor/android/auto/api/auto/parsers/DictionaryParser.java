/*
 * Fills a FilterCatalog from a dictionary response. When errorCode is 0, parse walks every key of
 * the "arrays" object and sends each non-empty array through parseArray with one of three
 * ItemParser strategies. Colors and PartsColors use color items, Moderate uses name/description
 * pairs, and every other key uses plain names collected by key name into valuesByType. parse then
 * turns six named objects under "ranges" into key-to-string-list maps and copies the guest-access
 * flag and two location codes.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.auto.model.objects.FilterCatalog;
import ru.weltelor.android.auto.model.objects.KeyValue;
import ru.weltelor.android.utils.library.api.response.BaseResponse;

public final class DictionaryParser extends BaseResponse {
    public FilterCatalog dictionaries = new FilterCatalog();

    /**
     * Keeps parseArray generic: each strategy picks the map type and turns one array element into
     * a value, returning null to have that element skipped.
     */
    private interface ItemParser<T> {
        Map<String, T> createMap();

        T parse(JSONObject jSONObject);
    }

    private final class DescriptionItemParser implements ItemParser<KeyValue> {
        private DescriptionItemParser() {
        }

        @Override
        public final Map<String, KeyValue> createMap() {
            return new LinkedHashMap<>();
        }

        @Override
        public final KeyValue parse(JSONObject jSONObject) {
            // Both name and desc must be present and non-null; otherwise parseArray drops the
            // item.
            return (!DictionaryParser.hasValue(jSONObject, "name") || !DictionaryParser.hasValue(jSONObject, "desc")) ? null : new KeyValue(jSONObject.optString("name"), jSONObject.optString("desc"));
        }
    }

    private final class ColorItemParser implements ItemParser<ColorItem> {
        private ColorItemParser() {
        }

        @Override
        public final Map<String, ColorItem> createMap() {
            return new LinkedHashMap<>();
        }

        @Override
        public final ColorItem parse(JSONObject jSONObject) {
            // An entry needs both title and color; the color text is passed on as given.
            return (!DictionaryParser.hasValue(jSONObject, "title") || !DictionaryParser.hasValue(jSONObject, "color")) ? null : new ColorItem(jSONObject.optString("title"), jSONObject.optString("color"));
        }
    }

    private final class NameItemParser implements ItemParser<String> {
        private NameItemParser() {
        }

        @Override
        public final Map<String, String> createMap() {
            return new LinkedHashMap<>();
        }

        @Override
        public final String parse(JSONObject jSONObject) {
            return DictionaryParser.hasValue(jSONObject, "name") ? jSONObject.optString("name") : null;
        }
    }

    @Override
    public final void parse(JSONObject jSONObject) throws JSONException {
        super.parse(jSONObject);
        if (this.errorCode == 0) {
            JSONObject optJSONObject = jSONObject.optJSONObject("arrays");
            Iterator<String> keys = optJSONObject.keys();
            HashMap hashMap = new HashMap();
            // The strategy objects hold no state, so one of each serves every array; Colors and
            // PartsColors share the same color parser.
            ColorItemParser colorItemParser = new ColorItemParser();
            NameItemParser nameItemParser = new NameItemParser();
            DescriptionItemParser descriptionItemParser = new DescriptionItemParser();
            while (keys.hasNext()) {
                String next = keys.next();
                JSONArray optJSONArray2 = optJSONObject.optJSONArray(next);
                // Keys whose value is missing, not an array or empty are skipped, so the matching
                // catalogue field is not touched.
                if (!(optJSONArray2 == null || optJSONArray2.length() == 0)) {
                    switch (next) {
                        case "Colors":
                            this.dictionaries.colors = parseArray(optJSONArray2, colorItemParser);
                            break;
                        case "PartsColors":
                            this.dictionaries.colorsById = parseArray(optJSONArray2, colorItemParser);
                            break;
                        case "Moderate":
                            this.dictionaries.groups = parseArray(optJSONArray2, descriptionItemParser);
                            break;
                        default:
                            // Every unrecognised key lands here: a key such as "Seats" becomes
                            // valuesByType.get("Seats"), a map from item key to name.
                            hashMap.put(next, parseArray(optJSONArray2, nameItemParser));
                            break;
                    }
                }
            }
            // valuesByType is always replaced, even with an empty map when every array went to the
            // named cases.
            this.dictionaries.valuesByType = hashMap;
            JSONObject optJSONObject2 = jSONObject.optJSONObject("ranges");
            // A range object missing from ranges yields an empty map through parseRanges, not
            // null.
            HashMap<String, List<String>> parseRanges = parseRanges(optJSONObject2.optJSONObject("GearBox"));
            this.dictionaries.gearBoxFilters = parseRanges;
            HashMap<String, List<String>> parseRanges2 = parseRanges(optJSONObject2.optJSONObject("Drive"));
            this.dictionaries.driveFilters = parseRanges2;
            HashMap<String, List<String>> parseRanges3 = parseRanges(optJSONObject2.optJSONObject("BodyType"));
            this.dictionaries.bodyTypeFilters = parseRanges3;
            HashMap<String, List<String>> parseRanges4 = parseRanges(optJSONObject2.optJSONObject("State"));
            this.dictionaries.stateFilters = parseRanges4;
            HashMap<String, List<String>> parseRanges5 = parseRanges(optJSONObject2.optJSONObject("Diameter"));
            this.dictionaries.diameterFilters = parseRanges5;
            HashMap<String, List<String>> parseRanges6 = parseRanges(optJSONObject2.optJSONObject("optionsOther"));
            this.dictionaries.otherOptionFilters = parseRanges6;
            // optBoolean gives false when guest_access is absent or cannot be read as a boolean.
            this.dictionaries.enabled = jSONObject.optBoolean("guest_access");
            // Both location codes are set only when present and non-null; otherwise the
            // catalogue's earlier values stay.
            if (hasValue(jSONObject, "parentLocationCode")) {
                this.dictionaries.fallbackKey = jSONObject.optString("parentLocationCode");
            }
            if (hasValue(jSONObject, "defaultLocationCode")) {
                this.dictionaries.defaultKey = jSONObject.optString("defaultLocationCode");
            }
        }
    }

    /**
     * Builds the map in array order, keying each accepted value by the element's "key" text; a
     * later duplicate key overwrites the earlier value.
     */
    private static <T> Map<String, T> parseArray(JSONArray jSONArray, ItemParser<T> itemParser) {
        Map<String, T> createMap = itemParser.createMap();
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject optJSONObject = jSONArray.optJSONObject(i);
            // Elements that are not objects, that have an empty or missing key, or that the
            // strategy rejects are left out without error.
            if (optJSONObject != null) {
                String optString = optJSONObject.optString("key");
                if (!TextUtils.isEmpty(optString)) {
                    T parse = itemParser.parse(optJSONObject);
                    if (parse != null) {
                        createMap.put(optString, parse);
                    }
                }
            }
        }
        return createMap;
    }

    /**
     * For example, {"a": [1, 2], "b": []} gives {a=[1, 2]}: empty or non-array values are dropped,
     * numbers are kept as text, and key order is not kept because the result is a HashMap.
     */
    private static HashMap<String, List<String>> parseRanges(JSONObject jSONObject) {
        HashMap<String, List<String>> hashMap = new HashMap<>();
        if (!(jSONObject == null || jSONObject.length() == 0)) {
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                JSONArray optJSONArray = jSONObject.optJSONArray(next);
                if (optJSONArray != null && optJSONArray.length() != 0) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        arrayList.add(optJSONArray.optString(i));
                    }
                    hashMap.put(next, arrayList);
                }
            }
        }
        return hashMap;
    }

    /**
     * Shared with the inner strategies: true only when the key exists and does not hold JSON null.
     */
    static boolean hasValue(JSONObject jSONObject, String str) {
        return jSONObject.has(str) && !jSONObject.isNull(str);
    }
}
