/*
 * Fills a MyStatus on errorCode 0. The tariff object supplies label and sinceTime, and the root's
 * count and active numbers go to untilTime and lastTime. Each "stat" entry becomes a Stat with a
 * rubric and four counters.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.MyStatus;
import ru.weltelor.android.auto.model.objects.Stat;
import ru.weltelor.android.utils.library.api.response.BaseResponse;

public final class UserStatusParser extends BaseResponse {
    public MyStatus status = new MyStatus();

    @Override
    public final void parse(JSONObject jSONObject) throws JSONException {
        super.parse(jSONObject);
        if (this.errorCode == 0) {
            JSONObject optJSONObject = jSONObject.optJSONObject("tariff");
            this.status.label = optJSONObject.optString("title");
            this.status.sinceTime = optJSONObject.optLong("limit");
            // count and active are read from the response root, not from the tariff object.
            this.status.untilTime = jSONObject.optLong("count");
            this.status.lastTime = jSONObject.optLong("active");
            JSONArray optJSONArray = jSONObject.optJSONArray("stat");
            List<Stat> arrayList = new ArrayList<>();
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    Stat stat = new Stat();
                    // getJSONObject throws JSONException for an element that is not an object,
                    // which abandons the rest of the parse.
                    stat.rubric = optJSONArray.getJSONObject(i).optString("rubric");
                    stat.count = optJSONArray.getJSONObject(i).optLong("count");
                    stat.active = optJSONArray.getJSONObject(i).optLong("active");
                    stat.favorites = optJSONArray.getJSONObject(i).optLong("favorites");
                    stat.decline = optJSONArray.getJSONObject(i).optLong("decline");
                    arrayList.add(stat);
                }
            }
            // stats is always replaced, with an empty list when stat is missing or empty.
            this.status.stats = arrayList;
        }
    }
}
