/*
 * Reads a three-level catalogue from the "Brands" array into nested LinkedHashMaps, where each
 * brand holds its models and each model holds its modifications. Every level is keyed by the
 * entry's "i" value, uses "t" as the title and lists its children under "s". Maps are built
 * bottom-up, and the finished brand map is assigned to brands.items only at the end.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.Brand;
import ru.weltelor.android.auto.model.objects.Brands;
import ru.weltelor.android.auto.model.objects.Model;
import ru.weltelor.android.auto.model.objects.Modification;
import ru.weltelor.android.utils.library.api.response.BaseResponse;

public final class BrandsParser extends BaseResponse {
    /**
     * Holds an empty catalogue until a parse completes.
     */
    public Brands brands = new Brands("", "", new LinkedHashMap<String, Brand>());

    @Override
    public final void parse(JSONObject jSONObject) throws JSONException {
        super.parse(jSONObject);
        LinkedHashMap<String, Brand> linkedHashMap = new LinkedHashMap<>();
        // The error code is not checked here. A missing Brands array makes getJSONArray throw
        // JSONException, which leaves brands.items as it was.
        JSONArray jSONArray = jSONObject.getJSONArray("Brands");
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
            LinkedHashMap<String, Model> linkedHashMap2 = new LinkedHashMap<>();
            // isNull is true for both an absent and a null "s", so such an entry gets an empty
            // child map instead of failing.
            if (!jSONObject2.isNull("s")) {
                JSONArray jSONArray2 = jSONObject2.getJSONArray("s");
                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                    JSONObject jSONObject3 = jSONArray2.getJSONObject(i2);
                    LinkedHashMap<String, Modification> linkedHashMap3 = new LinkedHashMap<>();
                    if (!jSONObject3.isNull("s")) {
                        JSONArray jSONArray3 = jSONObject3.getJSONArray("s");
                        for (int i3 = 0; i3 < jSONArray3.length(); i3++) {
                            JSONObject jSONObject4 = jSONArray3.getJSONObject(i3);
                            String string = jSONObject4.getString("i");
                            // A repeated "i" replaces the earlier entry but keeps that entry's
                            // first position in iteration order.
                            linkedHashMap3.put(string, new Modification(string, jSONObject4.getString("t")));
                        }
                    }
                    String string2 = jSONObject3.getString("i");
                    linkedHashMap2.put(string2, new Model(string2, jSONObject3.getString("t"), linkedHashMap3));
                }
            }
            String string3 = jSONObject2.getString("i");
            linkedHashMap.put(string3, new Brand(string3, jSONObject2.getString("t"), linkedHashMap2));
        }
        this.brands.items = linkedHashMap;
    }
}
