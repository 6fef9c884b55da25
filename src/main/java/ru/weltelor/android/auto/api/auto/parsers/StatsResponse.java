/*
 * Builds a CounterMap from the "stat" array, mapping each entry's path "p" to its count "c". It
 * then reorders the map so that paths for which CatalogDictionary.secondPathSegment is empty come
 * last.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.model.objects.CounterMap;
import ru.weltelor.android.utils.library.api.parser.ApiResult;

public final class StatsResponse
  extends ApiResult
{
  public CounterMap stats = new CounterMap();
  
  @Override
  public final void parse(JSONObject data)
    throws JSONException
  {
    super.parse(data);
    if (errorCode == 0L)
    {
      JSONArray stat = data.optJSONArray("stat");
      if ((stat == null) || (stat.length() == 0)) {
        return;
      }
      for (int i = 0; i < stat.length(); i++)
      {
        JSONObject item = stat.optJSONObject(i);
        String path = item.optString("p");
        long count = item.optLong("c");
        // A repeated path overwrites the earlier count.
        stats.counters.put(path, count);
      }
      // Paths without a second segment are moved to the end, keeping their order
      LinkedHashMap moved = new LinkedHashMap<>();
      // These paths are collected in a separate pass because removing entries from counters while
      // iterating its key set would throw ConcurrentModificationException.
      for (String path : stats.counters.keySet())
      {
        if (TextUtils.isEmpty(CatalogDictionary.secondPathSegment(path))) {
          moved.put(path, stats.counters.get(path));
        }
      }
      for (Map.Entry entry : (Set<Map.Entry>) moved.entrySet())
      {
        // Removing before putting matters, since put on an existing key keeps its old position in
        // a LinkedHashMap; with order A, B/x, C where A and C have no second segment, the result
        // is B/x, A, C.
        stats.counters.remove(entry.getKey());
        ((LinkedHashMap) stats.counters).put(entry.getKey(), entry.getValue());
      }
    }
  }
}
