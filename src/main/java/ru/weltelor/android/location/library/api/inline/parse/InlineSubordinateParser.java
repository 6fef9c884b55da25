package ru.weltelor.android.location.library.api.inline.parse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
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
        count = data.optInt("count");
        if (errorCode != 0) {
            return;
        }
        JSONArray list = data.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject temp = list.optJSONObject(i);
                if (temp == null) {
                    continue;
                }
                InlineSubordinate subordinate = new InlineSubordinate();
                subordinate.setCode(temp.optString("id"));
                subordinate.setName(temp.optString("name"));
                items.add(subordinate);
            }
        }
        JSONObject groups = data.optJSONObject("map");
        if (groups != null) {
            Iterator<String> keys = groups.keys();
            while (keys.hasNext()) {
                String code = keys.next();
                JSONObject temp = groups.optJSONObject(code);
                if (temp == null) {
                    continue;
                }
                InlineGroup group = new InlineGroup();
                group.setName(temp.optString("name"));
                JSONArray codes = temp.optJSONArray("list");
                if (codes != null) {
                    for (int n = 0; n < codes.length(); n++) {
                        group.getCodes().add(codes.optString(n));
                    }
                }
                map.put(code, group);
            }
        }
    }
}
