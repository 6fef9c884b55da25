/*
 * Turns a server response into one Advertisement. parse first lets BaseResponse read the common
 * status, and only when errorCode is 0 hands the "Adv" object to parseAdvertisement.
 * parseAdvertisement builds a fresh Advertisement field by field and replaces the public
 * advertisement with it. Scalar fields are copied only when their key is present, so absent keys
 * leave the Advertisement defaults, and text fields also skip JSON null. Array fields such as
 * models, modifications, options, phones and photos go through small helpers or loops, and 0/1
 * numbers become booleans through toFlag.
 */
package ru.weltelor.android.auto.api.auto.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.Advertisement;
import ru.weltelor.android.auto.model.objects.PhoneItem;
import ru.weltelor.android.auto.model.objects.Photos;
import ru.weltelor.android.utils.library.DateUtils;
import ru.weltelor.android.utils.library.api.response.BaseResponse;

public final class AdvertisementParser extends BaseResponse {
    /**
     * Starts as an empty Advertisement, so readers get a non-null object even when parse is never
     * called or the response carries an error code.
     */
    public Advertisement advertisement = new Advertisement();

    /**
     * Only exactly 1 gives true; 0, 2 and -1 all give false, so any other server value reads as
     * unset.
     */
    private static boolean toFlag(long j) {
        return j == 1;
    }

    /**
     * Non-numeric elements read as 0.
     */
    private static List<Long> parseIds(JSONArray jSONArray) {
        // Produces one Long per element in array order, so the list is as long as the array.
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < jSONArray.length(); i++) {
            ids.add(jSONArray.optLong(i));
        }
        return ids;
    }

    /**
     * A missing array throws, which sends the caller to its single-value fallback.
     */
    private static List<String> parseModifications(JSONArray jSONArray) {
        List<String> modifications = new ArrayList<>();
        // Each element goes through optString, so a numeric element is stored as its text form.
        for (int i = 0; i < jSONArray.length(); i++) {
            modifications.add(jSONArray.optString(i));
        }
        return modifications;
    }

    @Override
    public final void parse(JSONObject jSONObject) throws JSONException {
        // The base class reads the common status into errorCode; the Adv object is read only when
        // that code is 0, and otherwise advertisement keeps its earlier value.
        super.parse(jSONObject);
        if (this.errorCode == 0) {
            this.advertisement = parseAdvertisement(jSONObject.optJSONObject("Adv"));
        }
    }

    /**
     * Builds a new Advertisement rather than filling the field in place, so a throw here leaves
     * the parser's advertisement untouched.
     */
    private static Advertisement parseAdvertisement(JSONObject jSONObject) throws JSONException {
        Advertisement advertisement2 = new Advertisement();
        // These five keys are read unconditionally: a missing numeric key gives 0 and a missing
        // text key gives an empty string.
        advertisement2.advId = jSONObject.optLong("AdvID");
        advertisement2.userId = jSONObject.optLong("UserID");
        advertisement2.title = jSONObject.optString("opt_Title");
        advertisement2.details = jSONObject.optString("Details");
        advertisement2.price = jSONObject.optLong("Price");
        // Text fields check both has and isNull, so an absent key and a JSON null both leave the
        // Advertisement's default in place.
        if (jSONObject.has("i_razdel") && !jSONObject.isNull("i_razdel")) {
            advertisement2.section = jSONObject.optString("i_razdel");
        }
        if (jSONObject.has("rubricid") && !jSONObject.isNull("rubricid")) {
            advertisement2.rubricId = jSONObject.optString("rubricid");
        }
        // Numeric fields only check has: a key that is present but holds null or non-numeric
        // content still overwrites the default with 0 through optLong.
        if (jSONObject.has("Brand")) {
            advertisement2.brandId = jSONObject.optLong("Brand");
        }
        // Model may be a list or a single value. An array fills modelIds and leaves modelId alone;
        // anything else is read as one number into modelId.
        if (jSONObject.has("Model")) {
            JSONArray optJSONArray = jSONObject.optJSONArray("Model");
            if (optJSONArray == null) {
                advertisement2.modelId = jSONObject.optLong("Model");
            } else {
                advertisement2.modelIds = parseIds(optJSONArray);
            }
        }
        // optJSONArray yields null when Modification is absent or not an array. The catch then
        // stores a one-element list: "Modification": "2.0 AT" gives ["2.0 AT"], and an absent key
        // gives [""].
        try {
            advertisement2.modifications = parseModifications(jSONObject.optJSONArray("Modification"));
        } catch (Exception e) {
            List<String> arrayList = new ArrayList<>();
            arrayList.add(jSONObject.optString("Modification"));
            advertisement2.modifications = arrayList;
        }
        if (jSONObject.has("Year")) {
            advertisement2.year = jSONObject.optLong("Year");
        }
        if (jSONObject.has("Mileage")) {
            advertisement2.mileage = jSONObject.optLong("Mileage");
        }
        if (jSONObject.has("Color")) {
            advertisement2.color = jSONObject.optLong("Color");
        }
        if (jSONObject.has("InternalColor") && !jSONObject.isNull("InternalColor")) {
            advertisement2.internalColor = jSONObject.optString("InternalColor");
        }
        if (jSONObject.has("Metallic")) {
            advertisement2.metallic = toFlag(jSONObject.optLong("Metallic"));
        }
        if (jSONObject.has("Rudder")) {
            advertisement2.rudder = jSONObject.optLong("Rudder");
        }
        if (jSONObject.has("Gearbox")) {
            advertisement2.gearbox = jSONObject.optLong("Gearbox");
        }
        if (jSONObject.has("Drive")) {
            advertisement2.drive = jSONObject.optLong("Drive");
        }
        if (jSONObject.has("BodyType")) {
            advertisement2.bodyType = jSONObject.optLong("BodyType");
        }
        if (jSONObject.has("Status")) {
            advertisement2.status = jSONObject.optLong("Status");
        }
        if (jSONObject.has("EngineCapacity")) {
            // optDouble returns NaN for a present but non-numeric value, and the float cast keeps
            // NaN; a value of 1.6 becomes 1.6f.
            advertisement2.engineCapacity = (float) jSONObject.optDouble("EngineCapacity");
        }
        if (jSONObject.has("EnginePower")) {
            advertisement2.enginePower = jSONObject.optLong("EnginePower");
        }
        if (jSONObject.has("Fuel")) {
            advertisement2.fuel = jSONObject.optLong("Fuel");
        }
        if (jSONObject.has("EngineType")) {
            advertisement2.engineType = jSONObject.optLong("EngineType");
        }
        if (jSONObject.has("Destiny")) {
            advertisement2.destiny = jSONObject.optLong("Destiny");
        }
        if (jSONObject.has("Capacity")) {
            // Integer division truncates: a Capacity of 3500 stores 3, and anything below 1000
            // stores 0.
            advertisement2.capacity = jSONObject.optLong("Capacity") / 1000;
        }
        if (jSONObject.has("VanVolume")) {
            advertisement2.vanVolume = jSONObject.optLong("VanVolume");
        }
        if (jSONObject.has("Seats")) {
            advertisement2.seats = jSONObject.optLong("Seats");
        }
        if (jSONObject.has("CabinType")) {
            advertisement2.cabinType = jSONObject.optLong("CabinType");
        }
        if (jSONObject.has("AxisCount")) {
            advertisement2.axisCount = jSONObject.optLong("AxisCount");
        }
        if (jSONObject.has("MotoHours")) {
            advertisement2.motoHours = jSONObject.optLong("MotoHours");
        }
        if (jSONObject.has("Displacement")) {
            advertisement2.displacement = jSONObject.optLong("Displacement");
        }
        if (jSONObject.has("Name") && !jSONObject.isNull("Name")) {
            advertisement2.name = jSONObject.optString("Name");
        }
        if (jSONObject.has("Seasonality")) {
            advertisement2.seasonality = jSONObject.optLong("Seasonality");
        }
        if (jSONObject.has("Spikes")) {
            advertisement2.spikes = jSONObject.optLong("Spikes");
        }
        if (jSONObject.has("Diameter")) {
            advertisement2.diameter = (float) jSONObject.optDouble("Diameter");
        }
        if (jSONObject.has("WheelWidth")) {
            advertisement2.wheelWidth = (float) jSONObject.optDouble("WheelWidth");
        }
        if (jSONObject.has("Width")) {
            advertisement2.width = jSONObject.optLong("Width");
        }
        if (jSONObject.has("Height")) {
            advertisement2.height = jSONObject.optLong("Height");
        }
        if (jSONObject.has("Count")) {
            advertisement2.count = jSONObject.optLong("Count");
        }
        if (jSONObject.has("Type")) {
            advertisement2.type = jSONObject.optLong("Type");
        }
        if (jSONObject.has("Material")) {
            advertisement2.material = jSONObject.optLong("Material");
        }
        if (jSONObject.has("HoleCount")) {
            advertisement2.holeCount = jSONObject.optLong("HoleCount");
        }
        // Unlike the other float fields, HoleDiameter and Sortie also skip JSON null, so a null
        // here cannot turn into NaN.
        if (jSONObject.has("HoleDiameter") && !jSONObject.isNull("HoleDiameter")) {
            advertisement2.holeDiameter = (float) jSONObject.optDouble("HoleDiameter");
        }
        if (jSONObject.has("Sortie") && !jSONObject.isNull("Sortie")) {
            advertisement2.sortie = (float) jSONObject.optDouble("Sortie");
        }
        // A missing or non-array Options value reaches parseIds as null and throws; the catch
        // turns that into an empty list, so options is never left null.
        try {
            advertisement2.options = parseIds(jSONObject.optJSONArray("Options"));
        } catch (Exception e2) {
            advertisement2.options = new ArrayList<>();
        }
        if (jSONObject.has("Chaffer")) {
            advertisement2.chaffer = toFlag(jSONObject.optLong("Chaffer"));
        }
        if (jSONObject.has("Contacts") && !jSONObject.isNull("Contacts")) {
            advertisement2.contacts = jSONObject.optString("Contacts");
        }
        // phones is always replaced with a new list, which is empty when Phone is absent or not an
        // array.
        ArrayList<PhoneItem> arrayList2 = new ArrayList<>();
        JSONArray optJSONArray2 = jSONObject.optJSONArray("Phone");
        if (optJSONArray2 != null) {
            for (int i = 0; i < optJSONArray2.length(); i++) {
                // optJSONObject hands PhoneItem null for any element that is not an object.
                arrayList2.add(new PhoneItem(optJSONArray2.optJSONObject(i)));
            }
        }
        advertisement2.phones = arrayList2;
        // The three date keys pass their raw number to DateUtils.fromEpochSeconds; only presence
        // is checked, so a null value passes 0.
        if (jSONObject.has("DateCreate")) {
            advertisement2.dateCreate = DateUtils.fromEpochSeconds(jSONObject.optLong("DateCreate"));
        }
        if (jSONObject.has("DateValid")) {
            advertisement2.dateValid = DateUtils.fromEpochSeconds(jSONObject.optLong("DateValid"));
        }
        if (jSONObject.has("DateUpdate")) {
            advertisement2.dateUpdate = DateUtils.fromEpochSeconds(jSONObject.optLong("DateUpdate"));
        }
        if (jSONObject.has("Email") && !jSONObject.isNull("Email")) {
            advertisement2.email = jSONObject.optString("Email");
        }
        if (jSONObject.has("IsVisible")) {
            advertisement2.visible = toFlag(jSONObject.optLong("IsVisible"));
        }
        // inState and isNew stay numeric rather than going through toFlag, so values other than 0
        // and 1 are kept.
        if (jSONObject.has("opt_InState")) {
            advertisement2.inState = jSONObject.optLong("opt_InState");
        }
        if (jSONObject.has("IsNew")) {
            advertisement2.isNew = jSONObject.optLong("IsNew");
        }
        if (jSONObject.has("Moderate")) {
            advertisement2.moderate = jSONObject.optLong("Moderate");
        }
        if (jSONObject.has("Important")) {
            advertisement2.important = toFlag(jSONObject.optLong("Important"));
        }
        if (jSONObject.has("IsFavorite")) {
            advertisement2.favorite = toFlag(jSONObject.optLong("IsFavorite"));
        }
        if (jSONObject.has("IsMy")) {
            advertisement2.my = toFlag(jSONObject.optLong("IsMy"));
        }
        if (jSONObject.has("FavRemark") && !jSONObject.isNull("FavRemark")) {
            advertisement2.favRemark = jSONObject.optString("FavRemark");
        }
        if (jSONObject.has("Exchange")) {
            advertisement2.exchange = toFlag(jSONObject.optLong("Exchange"));
        }
        if (jSONObject.has("CityCode") && !jSONObject.isNull("CityCode")) {
            advertisement2.cityCode = jSONObject.optString("CityCode");
        }
        if (jSONObject.has("CityName") && !jSONObject.isNull("CityName")) {
            advertisement2.cityName = jSONObject.optString("CityName");
        }
        // Photos follow the same pattern as phones: a fresh list on every parse, with one Photos
        // per array element in order.
        List<Photos> arrayList3 = new ArrayList<>();
        JSONArray optJSONArray3 = jSONObject.optJSONArray("Photo");
        if (optJSONArray3 != null) {
            for (int i2 = 0; i2 < optJSONArray3.length(); i2++) {
                arrayList3.add(new Photos(optJSONArray3.optJSONObject(i2)));
            }
        }
        advertisement2.photos = arrayList3;
        if (jSONObject.has("NumOfOwners")) {
            advertisement2.numOfOwners = jSONObject.optLong("NumOfOwners");
        }
        if (jSONObject.has("VIN") && !jSONObject.isNull("VIN")) {
            advertisement2.vin = jSONObject.optString("VIN");
        }
        if (jSONObject.has("FromOfficialDealer")) {
            advertisement2.fromOfficialDealer = toFlag(jSONObject.optLong("FromOfficialDealer"));
        }
        if (jSONObject.has("url") && !jSONObject.isNull("url")) {
            advertisement2.url = jSONObject.optString("url");
        }
        if (jSONObject.has("Views")) {
            advertisement2.views = jSONObject.optLong("Views");
        }
        if (jSONObject.has("Species")) {
            advertisement2.species = jSONObject.optLong("Species");
        }
        return advertisement2;
    }
}
