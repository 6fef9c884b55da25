/*
 * Turns lists and JSON arrays into name/value string pairs for request parameters, using bracketed
 * names so that repeated keys form arrays. The JSONArray overload flattens its items to strings
 * and hands them to the List overload.
 */
package ru.weltelor.android.auto.api.auto;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiParamUtils {
    public static List<Pair<String, String>> buildArrayParams(String name, List values) {
        List<Pair<String, String>> result = new ArrayList();
        // A suffix of "[]" marks an array; for example "AdvIDs" with values 5 and 7 gives
        // ("AdvIDs[]", "5") and ("AdvIDs[]", "7").
        String formattedName = String.format("%s[]", new Object[]{name});
        // Each element is turned into text with toString, so a null element throws; an empty list
        // gives an empty result.
        for (Object v : values) {
            result.add(new Pair(formattedName, v.toString()));
        }
        return result;
    }

    public static List<Pair<String, String>> buildArrayParams(String name, JSONArray values) {
        List<String> arrayValues = new ArrayList();
        for (int i = 0; i < values.length(); i++) {
            arrayValues.add(values.optString(i));
        }
        return buildArrayParams(name, arrayValues);
    }

    public static List<Pair<String, String>> buildPhoneParams(JSONArray phones) {
        List<Pair<String, String>> params = new ArrayList();
        for (int i = 0; i < phones.length(); i++) {
            JSONObject phoneItem = phones.optJSONObject(i);
            // Each phone at index i gives three pairs, such as "Phone[0][Code]",
            // "Phone[0][Number]" and "Phone[0][Extra]"; optString turns a missing field into an
            // empty string.
            params.add(new Pair(String.format("Phone[%d][Code]", new Object[]{Integer.valueOf(i)}), phoneItem.optString("Code")));
            params.add(new Pair(String.format("Phone[%d][Number]", new Object[]{Integer.valueOf(i)}), phoneItem.optString("Number")));
            params.add(new Pair(String.format("Phone[%d][Extra]", new Object[]{Integer.valueOf(i)}), phoneItem.optString("Extra")));
        }
        return params;
    }
}
