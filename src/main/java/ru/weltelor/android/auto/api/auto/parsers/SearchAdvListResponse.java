/*
 * Extends the advert-list parse with search data: once the parent has filled pageInfo, its paging
 * fields and items are copied into an ExtendedAdvGroup, and the "ss_key" string is stored as its
 * description.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.AdvGroup;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;

public final class SearchAdvListResponse
  extends AdvListResponse
{
  public ExtendedAdvGroup searchResult = new ExtendedAdvGroup();
  
  @Override
  public final void parse(JSONObject data)
    throws JSONException
  {
    super.parse(data);
    if (errorCode == 0L)
    {
      AdvGroup group = pageInfo;
      searchResult.id = group.id;
      searchResult.title = group.title;
      searchResult.parentId = group.parentId;
      searchResult.categoryId = group.categoryId;
      // The list reference is shared, not copied, so both groups see the same items.
      searchResult.items = group.items;
      searchResult.description = data.optString("ss_key");
    }
  }
}
