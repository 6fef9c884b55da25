/*
 * Keeps request parameters as an ordered list of string key/value pairs, which may repeat keys,
 * and builds that list from form data, JSON, a parcel or direct add calls. Form and JSON input is
 * reshaped on the way in: JSON arrays become indexed pairs through ApiParamUtils, min/max objects
 * become "min_" and "max_" pairs, and id objects collapse to their "ID". toJson folds those flat
 * keys back into nested objects and arrays. Lookups return the first match, and equality depends
 * on pair order.
 */
package ru.weltelor.android.auto.api.auto.param;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.api.auto.ApiParamUtils;
import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.ui.form.field.binder.AddressBinder;
import ru.weltelor.android.utils.library.json.JsonSerializable;
import ru.weltelor.android.utils.library.forms.FormDataObject;

public class Params implements Parcelable, JsonSerializable {

    /**
     * Public and mutable. Every add method appends, so adding an existing key leaves the old pair
     * in place and getValue keeps returning the first one.
     */
    public List<Pair<String, String>> pairs;

    public Params() {
        pairs = new ArrayList<>();
    }

    public Params(Collection<Pair<String, String>> p) {
        pairs = new ArrayList<>(p);
    }

    /**
     * Filters by key only; kept pairs stay in the order of the source collection.
     */
    public Params(Collection<Pair<String, String>> p, Collection<String> keysToExclude) {
        pairs = new ArrayList<>();
        for (Pair<String, String> pair : p) {
            if (!keysToExclude.contains(pair.first)) {
                pairs.add(pair);
            }
        }
    }

    public Params(Parcel in) {
        readFromParcel(in);
    }

    public Params(FormDataObject form) {
        fillFromForm(form);
    }

    /**
     * The order of the branches decides how each entry is read. A value starting with "[" is
     * handled as an array before the CityCode, Brand, Model or Color checks run. A range value is
     * added before the Mileage check, so Mileage is skipped only when "New" is present and its
     * value is neither an array nor a range.
     */
    private void fillFromForm(FormDataObject formData) {
        pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : formData.getValues().entrySet()) {
            if (entry.getKey().equals("Models")) {
                addModelIds(entry.getValue());
            } else if (entry.getValue().startsWith("[")) {
                addArrayParam(entry.getKey(), entry.getValue());
            } else if (entry.getKey().equals("CityCode")) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Only the parsed address code is sent; an unparsable address, or one without a
                // code, adds nothing.
                Address address = new AddressBinder().parse(value);
                if (address != null && !TextUtils.isEmpty(address.code)) {
                    pairs.add(new Pair<>(key, address.code));
                }
            } else if (entry.getValue().contains("\"min\"")
                    || entry.getValue().contains("\"max\"")) {
                addRangeParam(entry.getKey(), entry.getValue());
            } else if (entry.getKey().equals("Mileage")
                    && formData.getValues().containsKey("New")) {
                continue;
            } else if (entry.getKey().equals("Brand")) {
                String key = entry.getKey();
                String value = entry.getValue();
                addIdParam(key, value);
            } else if (entry.getKey().equals("Model")) {
                // For the "gears" form the Model value holds several ids under "IDS" rather than
                // one "ID".
                if ("gears".equals(formData.getFormId())) {
                    addModelIds(entry.getValue());
                } else {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    addIdParam(key, value);
                }
            } else if (entry.getKey().equals("Color")) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Same as addIdParam: a Color value like {"ID":"7"} becomes the pair Color=7, and
                // invalid JSON adds nothing.
                try {
                    JSONObject json = new JSONObject(value);
                    String id = json.optString("ID");
                    if (!TextUtils.isEmpty(id)) {
                        pairs.add(new Pair<>(key, id));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                pairs.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * Keys ending in "Options", such as "ExtraOptions", are all sent under the single name
     * "Options". The built pairs are added only after parsing succeeds, so a JSON error adds
     * nothing from this value.
     */
    private void addArrayParam(String key, String value) {
        try {
            List<Pair<String, String>> params;
            JSONArray arr = new JSONArray(value);
            if (key.equals("Phone")) {
                params = ApiParamUtils.buildPhoneParams(arr);
            } else if (key.endsWith("Options")) {
                params = ApiParamUtils.buildArrayParams("Options", arr);
            } else {
                params = ApiParamUtils.buildArrayParams(key, arr);
            }
            pairs.addAll(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For key Price and value {"min":"100","max":""} only min_Price=100 is added, because
     * optString gives "" for an empty or missing bound.
     */
    private void addRangeParam(String key, String value) {
        try {
            JSONObject json = new JSONObject(value);
            String min = json.optString("min");
            String max = json.optString("max");
            if (!TextUtils.isEmpty(min)) {
                pairs.add(new Pair<>(String.format("min_%s", key), min));
            }
            if (!TextUtils.isEmpty(max)) {
                pairs.add(new Pair<>(String.format("max_%s", key), max));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the "ID" field of a JSON object, so {"ID":"12","Name":"x"} under Brand becomes
     * Brand=12.
     */
    private void addIdParam(String name, String value) {
        try {
            JSONObject json = new JSONObject(value);
            String id = json.optString("ID");
            if (!TextUtils.isEmpty(id)) {
                pairs.add(new Pair<>(name, id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses addArrayParam with the key "Model", so the ids are expanded as an array parameter
     * named Model.
     */
    private void addModelIds(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray modelIds = json.optJSONArray("IDS");
            if (modelIds != null) {
                addArrayParam("Model", modelIds.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the fixed value "20" under the given key without checking for an existing pair.
     */
    public final void addDefaultValue(String stringId) {
        String value = "20";
        pairs.add(new Pair<>(stringId, value));
    }

    public final void addLongParam(String stringId, long value) {
        pairs.add(new Pair<>(stringId, String.valueOf(value)));
    }

    public final void addParam(String key, String value) {
        pairs.add(new Pair<>(key, value));
    }

    /**
     * Any exception from building the array pairs is swallowed and leaves the list unchanged.
     */
    public final void addListParams(String arrayName, List items) {
        try {
            List<Pair<String, String>> params = ApiParamUtils.buildArrayParams(arrayName, items);
            pairs.addAll(params);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Appends the other list's pairs after this one's. Given null, it changes nothing and returns
     * false.
     */
    public final boolean addParams(Params params) {
        if (params != null) {
            pairs.addAll(params.pairs);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops every pair with this key; the others keep their order.
     */
    public final void remove(String key) {
        Iterator<Pair<String, String>> it = pairs.iterator();
        while (it.hasNext()) {
            if (it.next().first.equals(key)) {
                it.remove();
            }
        }
    }

    /**
     * Must mirror writeToParcel: a count, then a key string and a value string for each pair.
     */
    private void readFromParcel(Parcel in) {
        int length = in.readInt();
        pairs = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            String key = in.readString();
            String value = in.readString();
            pairs.add(new Pair<>(key, value));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so readFromParcel can presize the list and knows how many key/value
        // pairs to read.
        dest.writeInt(pairs.size());
        for (Pair<String, String> p : pairs) {
            dest.writeString(p.first);
            dest.writeString(p.second);
        }
    }

    public static final Creator<Params> CREATOR = new Creator<Params>() {
        @Override
        public Params createFromParcel(Parcel in) {
            return new Params(in);
        }

        @Override
        public Params[] newArray(int size) {
            return new Params[size];
        }
    };

    public final boolean containsKey(String key) {
        boolean result = false;

        for (Pair<String, String> p : pairs) {
            if (p.first.equals(key)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the value of the first pair with this key, or null when no pair has it.
     */
    public final String getValue(String key) {
        String value = null;

        for (Pair<String, String> p : pairs) {
            if (p.first.equals(key)) {
                value = p.second;
                break;
            }
        }

        return value;
    }

    public Params(JSONObject values) {
        fromJson(values);
    }

    /**
     * Flat keys are regrouped. min_Price=100 and max_Price=500 give
     * {"Price":{"min":"100","max":"500"}}. Model[0]=3 and Model[1]=5 give {"Model":["3","5"]},
     * with the array name taken from the text before the first "[". Other keys map straight to
     * their value, and a later duplicate replaces the earlier one.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            for (Pair<String, String> pair : pairs) {
                String key = pair.first;
                String value = pair.second;
                if (key.startsWith("min_")) {
                    String values_key = key.substring(4, key.length());
                    JSONObject subNode;
                    // Reuses the object created by an earlier max_ pair, so both bounds end up
                    // under the same field.
                    if (json.has(values_key)) {
                        subNode = json.getJSONObject(values_key);
                    } else {
                        subNode = new JSONObject();
                    }
                    subNode.put("min", value);
                    if (!subNode.has("max")) {
                        subNode.put("max", null);
                    }
                    json.put(values_key, subNode);
                } else if (key.startsWith("max_")) {
                    String values_key = key.substring(4, key.length());
                    JSONObject subNode;
                    if (json.has(values_key)) {
                        subNode = json.getJSONObject(values_key);
                    } else {
                        subNode = new JSONObject();
                    }
                    subNode.put("max", value);
                    if (!subNode.has("min")) {
                        subNode.put("min", null);
                    }
                    json.put(values_key, subNode);
                } else if (key.endsWith("]")) {
                    int index = key.indexOf("[");
                    String values_key = key.substring(0, index);
                    JSONArray array;
                    if (json.has(values_key)) {
                        array = json.getJSONArray(values_key);
                    } else {
                        array = new JSONArray();
                    }
                    array.put(value);
                    json.put(values_key, array);
                } else {
                    json.put(key, value);
                }
            }
        } catch (Exception e) {
            // An error ends the loop, and the object built up to that pair is returned.
            e.getMessage();
        }

        return json;
    }

    /**
     * Replaces the current pairs. Each value is read as a string with optString, so nested arrays
     * and objects arrive as JSON text and go through the same array and range parsing used for
     * forms. Values that fail to parse add no pair.
     */
    @Override
    public final void fromJson(JSONObject values) {
        pairs = new ArrayList<>();
        Iterator<?> keys = values.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = values.optString(key);

            if (value.startsWith("[")) {
                addArrayParam(key, value);
            } else if (value.contains("min") || value.contains("max")) {
                addRangeParam(key, value);
            } else {
                pairs.add(new Pair<>(key, value));
            }
        }
    }

    /**
     * Two lists are equal only with the same pairs in the same order, so [(a,1),(b,2)] and
     * [(b,2),(a,1)] differ. Null keys and values compare equal only to null.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o == this) {
            equals = true;
        } else if (o != null && o.getClass() == this.getClass()) {
            Params params = (Params) o;

            if (params.pairs.size() == this.pairs.size()) {
                for (int i = 0; i < pairs.size(); i++) {
                    String key = pairs.get(i).first;
                    String key2 = params.pairs.get(i).first;
                    if (key != null ? !key.equals(key2) : key2 != null) {
                        return false;
                    }

                    String value = pairs.get(i).second;
                    String value2 = params.pairs.get(i).second;
                    if (value != null ? !value.equals(value2) : value2 != null) {
                        return false;
                    }
                }

                equals = true;
            }
        }

        return equals;
    }

}
