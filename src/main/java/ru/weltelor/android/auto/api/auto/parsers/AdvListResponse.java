/*
 * Turns an advert-list API reply into an AdvGroup. After ApiResult.parse has read the common
 * status, parse walks the "Ads" array and builds one AdvShort per entry through parseAdvShort,
 * then copies the paging counters onto the same group. parseAdvShort sets most fields only when
 * their key is present, so absent keys leave the AdvShort defaults in place, while a few core
 * fields are always read with opt defaults. toBoolean and parseStringList are small converters
 * used only by parseAdvShort, and SearchAdvListResponse reads pageInfo after this parse has filled
 * it.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.AdvGroup;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.model.objects.Photos;
import ru.weltelor.android.utils.library.DateUtils;
import ru.weltelor.android.utils.library.api.parser.ApiResult;

public class AdvListResponse
  extends ApiResult
{
  /**
   * Filled by parse only when errorCode is 0; besides the list, it carries the page number and the
   * total and found counts in its id, parentId and categoryId fields.
   */
  public AdvGroup pageInfo = new AdvGroup();
  
  /**
   * Only exactly 1 gives true; 0, 2 or -1 all give false.
   */
  private static boolean toBoolean(long value)
  {
    return value == 1L;
  }
  
  /**
   * A missing array throws, which sends the caller to its single-value fallback.
   */
  private static List<String> parseStringList(JSONArray array)
  {
    List<String> list = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      list.add(array.optString(i));
    }
    return list;
  }
  
  /**
   * Each optional key is copied only when present, so keys missing from the reply keep whatever
   * default AdvShort holds; AdvID, UserID, opt_Title and Price are always written, becoming 0 or
   * an empty string when absent.
   */
  private static AdvShort parseAdvShort(JSONObject item)
  {
    AdvShort adv = new AdvShort();
    adv.advId = item.optLong("AdvID");
    adv.userId = item.optLong("UserID");
    adv.optTitle = item.optString("opt_Title");
    adv.price = item.optLong("Price");
    if (item.has("Rubric")) {
      adv.rubric = item.optString("Rubric");
    }
    if (item.has("Brand")) {
      adv.brand = item.optLong("Brand");
    }
    if (item.has("Model")) {
      adv.model = item.optLong("Model");
    }
    if (item.has("Modification")) {
      adv.modification = item.optString("Modification");
    }
    try
    {
      // A value that is not an array counts as missing too; the fallback list always holds one
      // element, an empty string when Modification is absent as well.
      adv.tags = parseStringList(item.optJSONArray("ModificationList"));
    }
    catch (Exception e)
    {
      List<String> modifications = new ArrayList<>();
      modifications.add(item.optString("Modification"));
      adv.tags = modifications;
    }
    if (item.has("Year")) {
      adv.year = item.optLong("Year");
    }
    if (item.has("Mileage")) {
      adv.mileage = item.optLong("Mileage");
    }
    if (item.has("Color")) {
      adv.color = item.optLong("Color");
    }
    if (item.has("Metallic")) {
      adv.metallic = toBoolean(item.optLong("Metallic"));
    }
    if (item.has("Rudder")) {
      adv.rudder = item.optLong("Rudder");
    }
    if (item.has("Gearbox")) {
      adv.gearbox = item.optLong("Gearbox");
    }
    if (item.has("Drive")) {
      adv.drive = item.optLong("Drive");
    }
    if (item.has("BodyType")) {
      adv.bodyType = item.optLong("BodyType");
    }
    if (item.has("Status")) {
      adv.status = item.optLong("Status");
    }
    if (item.has("EngineCapacity")) {
      // Narrowed from double to float, so a value such as 1.6 is stored as the nearest float.
      adv.engineCapacity = ((float)item.optDouble("EngineCapacity"));
    }
    if (item.has("EnginePower")) {
      adv.enginePower = item.optLong("EnginePower");
    }
    if (item.has("Fuel")) {
      adv.fuel = item.optLong("Fuel");
    }
    if (item.has("EngineType")) {
      adv.engineType = item.optLong("EngineType");
    }
    if (item.has("Destiny")) {
      adv.destiny = item.optLong("Destiny");
    }
    if (item.has("Capacity")) {
      adv.capacity = item.optLong("Capacity");
    }
    if (item.has("VanVolume")) {
      adv.vanVolume = item.optLong("VanVolume");
    }
    if (item.has("Seats")) {
      adv.seats = item.optLong("Seats");
    }
    if (item.has("CabinType")) {
      adv.cabinType = item.optLong("CabinType");
    }
    if (item.has("AxisCount")) {
      adv.axisCount = item.optLong("AxisCount");
    }
    if (item.has("MotoHours")) {
      adv.motoHours = item.optLong("MotoHours");
    }
    if (item.has("Displacement")) {
      adv.displacement = item.optLong("Displacement");
    }
    if (item.has("Name")) {
      adv.name = item.optString("Name");
    }
    if (item.has("Seasonality")) {
      adv.seasonality = item.optLong("Seasonality");
    }
    if (item.has("Spikes")) {
      adv.spikes = item.optLong("Spikes");
    }
    if (item.has("Diameter")) {
      adv.diameter = ((float)item.optDouble("Diameter"));
    }
    if (item.has("WheelWidth")) {
      adv.wheelWidth = ((float)item.optDouble("WheelWidth"));
    }
    if (item.has("Width")) {
      adv.width = item.optLong("Width");
    }
    if (item.has("Height")) {
      adv.height = item.optLong("Height");
    }
    if (item.has("Count")) {
      adv.count = item.optLong("Count");
    }
    if (item.has("Type")) {
      adv.type = item.optLong("Type");
    }
    if (item.has("Material")) {
      adv.material = item.optLong("Material");
    }
    if (item.has("HolesCount")) {
      adv.holesCount = item.optLong("HolesCount");
    }
    if (item.has("HoleDiameter")) {
      adv.holeDiameter = ((float)item.optDouble("HoleDiameter"));
    }
    if (item.has("Sortie")) {
      adv.sortie = ((float)item.optDouble("Sortie"));
    }
    if (item.has("Chaffer")) {
      adv.chaffer = toBoolean(item.optLong("Chaffer"));
    }
    // The long read here is handed to DateUtils.fromEpochSeconds as a count of seconds; a
    // non-numeric value reads as 0 through optLong.
    if (item.has("DateCreate")) {
      adv.dateCreate = DateUtils.fromEpochSeconds(item.optLong("DateCreate"));
    }
    if (item.has("DateValid")) {
      adv.dateValid = DateUtils.fromEpochSeconds(item.optLong("DateValid"));
    }
    if (item.has("DateUpdate")) {
      adv.dateUpdate = DateUtils.fromEpochSeconds(item.optLong("DateUpdate"));
    }
    if (item.has("IsVisible")) {
      adv.visible = toBoolean(item.optLong("IsVisible"));
    }
    if (item.has("opt_InState")) {
      adv.inState = item.optLong("opt_InState");
    }
    if (item.has("IsNew")) {
      adv.newState = item.optLong("IsNew");
    }
    if (item.has("Moderate")) {
      adv.moderate = item.optLong("Moderate");
    }
    if (item.has("Important")) {
      adv.important = toBoolean(item.optLong("Important"));
    }
    if (item.has("IsFavorite")) {
      adv.favorite = toBoolean(item.optLong("IsFavorite"));
    }
    if (item.has("FavRemark")) {
      adv.favRemark = item.optString("FavRemark");
    }
    if (item.has("Exchange")) {
      adv.exchange = toBoolean(item.optLong("Exchange"));
    }
    if (item.has("CityCode")) {
      adv.cityCode = item.optString("CityCode");
    }
    // "Photo" comes either as an array (first entry used) or as a single object
    if (!item.isNull("Photo"))
    {
      // isNull above is true both for a missing key and for JSON null, so only a real value
      // reaches here; an empty array leaves photos unset.
      JSONArray photoArray = item.optJSONArray("Photo");
      if (photoArray != null)
      {
        if (photoArray.length() > 0) {
          adv.photos = new Photos(photoArray.optJSONObject(0));
        }
      }
      else
      {
        adv.photos = new Photos(item.optJSONObject("Photo"));
      }
    }
    return adv;
  }
  
  @Override
  public void parse(JSONObject data)
    throws JSONException
  {
    super.parse(data);
    // Items and paging fields are read only on success; on any other errorCode pageInfo keeps its
    // fresh defaults.
    if (errorCode == 0L)
    {
      JSONArray ads = data.optJSONArray("Ads");
      // An absent or empty "Ads" array leaves pageInfo.items untouched instead of storing an empty
      // list.
      if ((ads != null) && (ads.length() != 0))
      {
        List<AdvShort> items = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++) {
          items.add(parseAdvShort(ads.optJSONObject(i)));
        }
        pageInfo.items = items;
      }
      // Paging values are read even when there were no ads, and absent keys give 0 and an empty
      // title; Page 2, Total 140, TotalFound 37 land as id 2, parentId 140, categoryId 37.
      pageInfo.id = data.optLong("Page");
      pageInfo.parentId = data.optLong("Total");
      pageInfo.categoryId = data.optLong("TotalFound");
      pageInfo.title = data.optString("TextQuery");
    }
  }
}
