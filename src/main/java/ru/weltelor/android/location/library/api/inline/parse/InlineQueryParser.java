/*
 * Parses a search answer into Landmark objects.
 */
package ru.weltelor.android.location.library.api.inline.parse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.location.library.model.Landmark;
import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * Reads "count" and the found objects of the "list" array. Each object's code goes to the
 * landmark's name, its name to the description and its parents to the tags.
 */
public final class InlineQueryParser extends ApiResult {

    public int count;
    public ArrayList<Landmark> items = new ArrayList<>();

    @Override
    public final void parse(final JSONObject data) throws JSONException {
        super.parse(data);
        // count is read as the server sends it, 0 when missing, and does not have to match
        // items.size().
        count = data.optInt("count");
        // Not gated on errorCode, so items are read whenever the array is present; a second parse
        // appends to the same list.
        for (JSONObject temp : objects(data, "list")) {
            Landmark landmark = new Landmark();
            landmark.setName(temp.optString("id"));
            landmark.setDescription(temp.optString("name"));
            addStrings(temp, "parent", landmark.getTags());
            items.add(landmark);
        }
    }
}
