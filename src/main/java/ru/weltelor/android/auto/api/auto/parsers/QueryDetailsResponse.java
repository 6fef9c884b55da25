/*
 * Rebuilds a saved search from the "Query" object of an API reply into a QueryDetails, copying the
 * identity fields directly and flattening each QueryParams entry into a String-to-String map.
 * Array conditions go through putCondition, which writes single values as text and ranges or lists
 * as JSON strings, while loose min_ and max_ keys are merged into one JSON range under their base
 * name. normalizeValue adjusts engine capacity values on each of these paths, and any failure
 * while building the map replaces the whole map with an empty one.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.utils.library.api.parser.ApiResult;

public final class QueryDetailsResponse
  extends ApiResult
{
  public QueryDetails details = new QueryDetails();
  
  /**
   * Element 0 holds the operator and element 1 the operand; an "=" whose value is the text false
   * is dropped, BETWEEN becomes {"min":a,"max":b}, and an unrecognised operator stores the whole
   * condition array as text.
   */
  private static void putCondition(HashMap<String, String> params, String key, JSONArray condition)
    throws JSONException
  {
    String operator = condition.optString(0);
    if (operator.equals("="))
    {
      String value = condition.optString(1);
      if (!value.equals("false")) {
        params.put(key, normalizeValue(key, value));
      }
    }
    else if (operator.equals("BETWEEN"))
    {
      JSONArray bounds = condition.optJSONArray(1);
      JSONObject range = new JSONObject();
      range.put("min", normalizeValue(key, bounds.optString(0)));
      range.put("max", normalizeValue(key, bounds.optString(1)));
      params.put(key, range.toString());
    }
    else if ("<=".contains(operator))
    {
      JSONObject range = new JSONObject();
      range.put("max", normalizeValue(key, condition.optString(1)));
      params.put(key, range.toString());
    }
    else if (">=".contains(operator))
    {
      JSONObject range = new JSONObject();
      range.put("min", normalizeValue(key, condition.optString(1)));
      params.put(key, range.toString());
    }
    else if (operator.equals("in"))
    {
      JSONArray values = condition.optJSONArray(1);
      JSONArray normalized = new JSONArray();
      for (int i = 0; i < values.length(); i++) {
        String text = values.optString(i);
        String value = normalizeValue(key, text);
        // Entries that normalizeValue leaves alone keep their original JSON type, so a number 5
        // stays 5 rather than "5"; only changed engine capacity values become strings.
        normalized.put(value.equals(text) ? values.opt(i) : value);
      }
      params.put(key, normalized.toString());
    }
    else
    {
      params.put(key, normalizeValue(key, condition.toString()));
    }
  }
  
  // Engine capacity values always get a decimal point
  private static String normalizeValue(String key, String value)
  {
    // For example "1,6" becomes "1.6" and "2" becomes "2.0", while "1.6", or any value under
    // another key, is returned unchanged.
    if (key.equals("EngineCapacity")) {
      if (value.contains(",")) {
        value = value.replace(',', '.');
      } else if (!value.contains(".")) {
        value = value + ".0";
      }
    }
    return value;
  }
  
  @Override
  public final void parse(JSONObject data)
    throws JSONException
  {
    super.parse(data);
    if (errorCode == 0L)
    {
      JSONObject query = data.optJSONObject("Query");
      details.setQueryId(query.optLong("QueryID"));
      details.setName(query.optString("Name"));
      details.setRubric(query.optString("Rubric"));
      if (!query.isNull("Subrubric")) {
        details.setSubrubric(query.optString("Subrubric"));
      }
      try
      {
        QueryDetails queryDetails = details;
        HashMap<String, String> params = new HashMap<>();
        JSONObject queryParams = query.optJSONObject("QueryParams");
        Iterator<String> keys = queryParams.keys();
        while (keys.hasNext())
        {
          String key = keys.next();
          JSONArray condition = queryParams.optJSONArray(key);
          if (condition != null) {
            if (key.equals("Mileage"))
            {
              // An equality condition on Mileage is left out of params; only the other operators
              // are kept.
              if (!condition.optString(0).equals("=")) {
                putCondition(params, "Mileage", condition);
              }
            }
            else {
              putCondition(params, key, condition);
            }
          }
          else if (key.equals("Exchange"))
          {
            // An Exchange value of "0" is treated as no filter and omitted.
            if (!queryParams.optString(key).equals("0")) {
              params.put(key, queryParams.optString(key));
            }
          }
          else if ((key.startsWith("min_")) || (key.startsWith("max_")))
          {
            // min_X and max_X are merged into one JSON range stored under X
            String value = queryParams.optString(key);
            // For min_Price the name is Price and the bound is min, so min_Price=100 and
            // max_Price=500, read in either order, yield {"min":"100","max":"500"}; if the name
            // already holds text that is not a JSON object, the constructor throws and the catch
            // below empties every param.
            String name = key.substring(4);
            String bound = key.substring(0, 3);
            JSONObject range;
            if (params.containsKey(name)) {
              range = new JSONObject(params.get(name));
            } else {
              range = new JSONObject();
            }
            range.put(bound, normalizeValue(name, value));
            params.put(name, range.toString());
          }
          else
          {
            params.put(key, queryParams.optString(key));
          }
        }
        queryDetails.setParams(params);
      }
      catch (Exception e)
      {
        e.getMessage();
        details.setParams(new HashMap<String, String>());
      }
    }
  }
}
