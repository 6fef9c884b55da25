/*
 * Parses an answer into a flat list of InlineSubordinate objects and an ordered map of InlineGroup
 * objects, each group holding a name and the codes of its members.
 */
package ru.weltelor.android.location.library.api.inline.parse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.location.library.model.InlineGroup;
import ru.weltelor.android.location.library.model.InlineSubordinate;
import ru.weltelor.android.utils.library.api.parser.ApiResult;

/**
 * Reads "count", the subordinate objects of the "list" array and, when the tree was asked for,
 * the groups of the "map" object keyed by code.
 */
public final class InlineSubordinateParser extends ApiResult {

    public int count;
    public ArrayList<InlineSubordinate> items = new ArrayList<>();
    public LinkedHashMap<String, InlineGroup> map = new LinkedHashMap<>();

    @Override
    public final void parse(final JSONObject data) throws JSONException {
        super.parse(data);
        // Read before the error check, so count is set even on an error answer, while items and
        // map stay empty.
        count = data.optInt("count");
        if (errorCode != 0) {
            return;
        }
        for (JSONObject temp : objects(data, "list")) {
            InlineSubordinate subordinate = new InlineSubordinate();
            subordinate.setCode(temp.optString("id"));
            subordinate.setName(temp.optString("name"));
            items.add(subordinate);
        }
        // A missing map leaves the groups empty, but the list is still read.
        JSONObject groups = data.optJSONObject("map");
        if (groups != null) {
            Iterator<String> keys = groups.keys();
            while (keys.hasNext()) {
                String code = keys.next();
                JSONObject temp = groups.optJSONObject(code);
                // Entries whose value is not an object are skipped: in the map {a: {name: N}, b:
                // 5} only a becomes a group.
                if (temp == null) {
                    continue;
                }
                InlineGroup group = new InlineGroup();
                group.setName(temp.optString("name"));
                addStrings(temp, "list", group.getCodes());
                map.put(code, group);
            }
        }
    }
}
