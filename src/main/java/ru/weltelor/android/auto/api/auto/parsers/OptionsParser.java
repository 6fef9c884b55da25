/*
 * Reads a list of selectable options whose shape depends on the response's "Format" text.
 * "OptionsCategories" gives a list of Form objects, each with its own FormField list, while
 * "Options" gives one flat FormField list. Any other format, or a non-zero errorCode, leaves
 * options as it was.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.Form;
import ru.weltelor.android.auto.model.objects.FormField;
import ru.weltelor.android.utils.library.api.response.BaseResponse;

public final class OptionsParser extends BaseResponse {
    /**
     * A raw List, because it holds Form items in one format and FormField items in the other.
     */
    public List options = new ArrayList();

    private static List<FormField> parseOptions(JSONObject jSONObject, String str) {
        JSONArray optJSONArray = jSONObject.optJSONArray(str);
        // Returns null, not an empty list, for an absent or empty array, so options and
        // Form.fields can end up null.
        if (optJSONArray == null || optJSONArray.length() == 0) {
            return null;
        }
        List<FormField> arrayList = new ArrayList<>();
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            arrayList.add(new FormField(optJSONObject.optLong("id"), optJSONObject.optString("title")));
        }
        return arrayList;
    }

    @Override
    public final void parse(JSONObject jSONObject) throws JSONException {
        super.parse(jSONObject);
        if (this.errorCode == 0) {
            String optString = jSONObject.optString("Format");
            if (optString.equals("OptionsCategories")) {
                JSONArray optJSONArray2 = jSONObject.optJSONArray("OptionsCategories");
                // An absent or empty category array leaves options unchanged rather than clearing
                // it.
                if (!(optJSONArray2 == null || optJSONArray2.length() == 0)) {
                    ArrayList arrayList = new ArrayList();
                    for (int i = 0; i < optJSONArray2.length(); i++) {
                        JSONObject optJSONObject = optJSONArray2.optJSONObject(i);
                        Form form = new Form(optJSONObject.optString("title"));
                        form.fields = parseOptions(optJSONObject, "fields");
                        arrayList.add(form);
                    }
                    this.options = arrayList;
                }
            } else if (optString.equals("Options")) {
                this.options = parseOptions(jSONObject, "Options");
            }
        }
    }
}
