/*
 * Parses the result object of an inline suggest reply into a count and a list of InlineSuggestion
 * entries. parseJson reads count, then walks the list array and builds one suggestion per JSON
 * object. Each suggestion gets an id, name, type, parents, level, normal and an optional house.
 * ResponseQuerySuggest reads count and items once parsing is done.
 */
package ru.weltelor.android.location.library.api.inline.parse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltelor.android.location.library.model.InlineSuggestion;
import ru.weltelor.android.utils.library.api.parser.ApiResult;

public final class InlineSuggestParser extends ApiResult {

    public int				count;
    public ArrayList<InlineSuggestion> items = new ArrayList<>();

    @Override
    public final void parseJson(final JSONObject result) {

        // count comes straight from the reply and is not checked against the list length. A
        // missing key gives 0.
        count = result.optInt("count");

        JSONArray locations = result.optJSONArray("list");
        // A missing or empty list leaves items as the empty list it was created with.
        if (locations != null && locations.length() != 0) {
            JSONObject temp;
            JSONArray inlineArray;
            InlineSuggestion input;
            for (int i = 0; i < locations.length(); i++) {
                temp = locations.optJSONObject(i);
                // Elements that are not JSON objects are skipped. For a list of three where the
                // second is a number, items ends with two suggestions.
                if (temp == null) {
                    continue;
                }
                input = new InlineSuggestion();
                input.setId(temp.optString("id"));
                input.setName(temp.optString("name"));
                input.setType(temp.optLong("type"));
                inlineArray = temp.optJSONArray("parent");
                if (inlineArray != null && inlineArray.length() > 0) {
                    for (int n = 0; n < inlineArray.length(); n++) {
                        // Parents are appended in the order the parent array gives them.
                        input.getParents().add(inlineArray.optString(n));
                    }
                }
                input.setLevel(temp.optLong("level"));
                input.setNormal(temp.optString("normal"));
                // house is set only when the key exists, so the suggestion keeps its own default
                // otherwise. A missing id, name or normal becomes an empty string, and a missing
                // type or level becomes 0.
                if (temp.has("house")) {
                    input.setHouse(temp.optString("house"));
                }
                items.add(input);
            }
        }
    }
}
