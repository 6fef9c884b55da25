/*
 * Collects the saved searches from the "list" array into SearchState.queries, one Query per entry,
 * and reads the notification flag when it is present.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.Query;
import ru.weltelor.android.auto.model.objects.SearchState;
import ru.weltelor.android.utils.library.api.parser.ApiResult;

public final class QueryListResponse
  extends ApiResult
{
  public SearchState result = new SearchState();
  
  @Override
  public final void parse(JSONObject data)
    throws JSONException
  {
    super.parse(data);
    boolean enabled;
    if (errorCode == 0L)
    {
      JSONArray list = data.optJSONArray("list");
      if ((list != null) && (list.length() > 0)) {
        for (int i = 0; i < list.length(); i++)
        {
          // A non-object entry makes getJSONObject throw, ending parse with a JSONException after
          // the earlier queries were already added.
          Query query = new Query(list.getJSONObject(i));
          result.queries.add(query);
        }
      }
      if (data.has("notify"))
      {
        // Notify counts as on for a boolean true or a number 1; when the key is absent,
        // result.enabled keeps its prior value.
        if ((data.optBoolean("notify")) || (data.optLong("notify") == 1L)) {
          enabled = true;
        } else {
          enabled = false;
        }
        result.enabled = enabled;
      }
    }
  }
}
