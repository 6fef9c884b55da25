/*
 * Models one classified advertisement as a flat set of public fields and converts it two ways:
 * toJson builds a JSONObject with fixed keys, and writeToParcel together with the Parcel
 * constructor moves it between Android components. The JSON side leaves out empty strings, null
 * lists, null dates and two numbers when they are zero, and writes booleans as 1 or 0. The Parcel
 * side writes every field in one fixed sequence, and the Parcel constructor reads it back in that
 * same sequence, so the two must change together. On the way out, null strings become "" and null
 * dates become -1.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.DateUtils;

public class Advertisement implements Parcelable {

    public long advId;
    public long userId;
    public String title = "";
    public String details = "";
    public String section = "";
    public String rubricId = "";
    public long brandId;
    public long modelId;
    public List<String> modifications = new ArrayList<>();
    /**
     * Consulted only when modelId is 0. In that case toJson sends this list under "Model" in place
     * of a single id.
     */
    public List<Long> modelIds = new ArrayList<>();
    public long year;
    public long mileage;
    public long color;
    public String internalColor = "";
    public boolean metallic;
    /**
     * Starts at -1 instead of 0, as do gearbox, drive, bodyType, status, cabinType and spikes.
     * toJson writes these keys unconditionally, so an unset value is sent as -1.
     */
    public long rudder = -1L;
    public long gearbox = -1L;
    public long drive = -1L;
    public long bodyType = -1L;
    public long status = -1L;
    public float engineCapacity;
    public long enginePower;
    public long fuel;
    public long engineType;
    public long destiny;
    public long capacity;
    public long vanVolume;
    public long seats;
    public long cabinType = -1L;
    public long axisCount;
    public long motoHours;
    public long displacement;
    public String name = "";
    public long seasonality;
    public long spikes = -1L;
    public float diameter;
    public float wheelWidth;
    public long width;
    public long height;
    public long count;
    public long type;
    public long material;
    public long holeCount;
    public float holeDiameter;
    public float sortie;
    public List<Long> options = new ArrayList<>();
    public long price;
    public boolean chaffer;
    public String contacts = "";
    public List<PhoneItem> phones = new ArrayList<>();
    /**
     * May be null, as may dateValid and dateUpdate. toJson then leaves the key out, and the Parcel
     * form stores -1, which the reading constructor turns back into null.
     */
    public GregorianCalendar dateCreate;
    public GregorianCalendar dateValid;
    public GregorianCalendar dateUpdate;
    public String email = "";
    public boolean visible;
    public long inState;
    public long isNew;
    public long moderate;
    public boolean important;
    public boolean favorite = false;
    public boolean my = false;
    public String favRemark = "";
    public boolean exchange;
    public String cityCode = "";
    public String cityName = "";
    public List<Photos> photos = new ArrayList<>();
    public long numOfOwners;
    public String vin = "";
    public boolean fromOfficialDealer;
    public String url = "";
    public long views;
    public long species;

    /**
     * Builds a new JSONObject on each call, using the small put helpers so that each kind of value
     * follows one rule. Plain numeric fields go in as they are, zero included. Throws
     * JSONException if any put rejects a value, such as a NaN float.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("AdvID", advId);
        json.put("UserID", userId);
        putString(json, "opt_Title", title);
        putString(json, "Details", details);
        putString(json, "i_razdel", section);
        putString(json, "rubricid", rubricId);
        json.put("Brand", brandId);
        putList(json, "Modification", modifications);
        // modelId acts as a switch. For example, modelId 0 with modelIds [5, 7] yields "Model":
        // [5, 7], while modelId 12 yields "Model": 12 and modelIds is not sent.
        if (modelId == 0) {
            putList(json, "Model", modelIds);
        } else {
            json.put("Model", modelId);
        }
        json.put("Year", year);
        json.put("Mileage", mileage);
        json.put("Color", color);
        putString(json, "InternalColor", internalColor);
        putBoolean(json, "Metallic", metallic);
        json.put("Rudder", rudder);
        json.put("Gearbox", gearbox);
        json.put("Drive", drive);
        json.put("BodyType", bodyType);
        json.put("Status", status);
        putFloat(json, "EngineCapacity", engineCapacity);
        // Unlike most numeric fields, EnginePower is left out entirely when it is 0.
        if (enginePower != 0) {
            json.put("EnginePower", enginePower);
        }
        json.put("Fuel", fuel);
        json.put("EngineType", engineType);
        json.put("Destiny", destiny);
        json.put("Capacity", capacity);
        json.put("VanVolume", vanVolume);
        json.put("Seats", seats);
        json.put("CabinType", cabinType);
        json.put("AxisCount", axisCount);
        json.put("MotoHours", motoHours);
        json.put("Displacement", displacement);
        putString(json, "Name", name);
        json.put("Seasonality", seasonality);
        json.put("Spikes", spikes);
        putFloat(json, "Diameter", diameter);
        putFloat(json, "WheelWidth", wheelWidth);
        json.put("Width", width);
        json.put("Height", height);
        json.put("Count", count);
        json.put("Type", type);
        json.put("Material", material);
        json.put("HoleCount", holeCount);
        putFloat(json, "HoleDiameter", holeDiameter);
        putFloat(json, "Sortie", sortie);
        putList(json, "Options", options);
        json.put("Price", price);
        putBoolean(json, "Chaffer", chaffer);
        putString(json, "Contacts", contacts);
        // Phones go out as an array of objects with Code, Number and Extra, not through
        // PhoneItem.toString, so the raw parts are sent unformatted.
        putPhones(json, "Phone", phones);
        putDate(json, "DateCreate", dateCreate);
        putDate(json, "DateValid", dateValid);
        putDate(json, "DateUpdate", dateUpdate);
        putString(json, "Email", email);
        putBoolean(json, "IsVisible", visible);
        json.put("opt_InState", inState);
        json.put("IsNew", isNew);
        json.put("Moderate", moderate);
        putBoolean(json, "Important", important);
        putBoolean(json, "IsFavorite", favorite);
        putBoolean(json, "IsMy", my);
        putString(json, "FavRemark", favRemark);
        putBoolean(json, "Exchange", exchange);
        putString(json, "CityCode", cityCode);
        putString(json, "CityName", cityName);
        putPhotos(json, "Photo", photos);
        // NumOfOwners, like EnginePower, is omitted when 0.
        if (numOfOwners != 0) {
            json.put("NumOfOwners", numOfOwners);
        }
        putString(json, "VIN", vin);
        putBoolean(json, "FromOfficialDealer", fromOfficialDealer);
        putString(json, "url", url);
        json.put("Views", views);
        json.put("Species", species);
        return json;
    }
    /**
     * Booleans are sent as the integers 1 and 0, not as JSON true and false.
     */
    private static void putBoolean(JSONObject json, String key, boolean value) throws JSONException {
        json.put(key, value ? 1 : 0);
    }
    /**
     * Skips null and empty strings, so fields still at their "" default produce no key at all.
     */
    private static void putString(JSONObject json, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            json.put(key, value);
        }
    }
    /**
     * JSONObject.put widens the float to double. A NaN or infinite value makes put throw
     * JSONException.
     */
    private static void putFloat(JSONObject json, String key, float value) throws JSONException {
        json.put(key, value);
    }
    /**
     * Takes a raw List so both the String and the Long lists can use it. A null list is skipped,
     * while an empty one still writes [].
     */
    private static void putList(JSONObject json, String key, List list) throws JSONException {
        if (list != null) {
            json.put(key, new JSONArray(list));
        }
    }
    /**
     * Builds one JSON object per phone, in list order. A null list omits the key, and an empty
     * list writes [].
     */
    private static void putPhones(JSONObject json, String key, List<PhoneItem> list) throws JSONException {
        if (list != null) {
            JSONArray array = new JSONArray();
            for (PhoneItem phoneitem : list) {
                JSONObject json2 = new JSONObject();
                json2.put("Code", phoneitem.code);
                json2.put("Number", phoneitem.number);
                json2.put("Extra", phoneitem.extra);
                array.put(json2);
            }
            json.put(key, array);
        }
    }
    /**
     * Each element's own toJson decides its shape. A null list omits the key.
     */
    private static void putPhotos(JSONObject json, String key, List<Photos> list) throws JSONException {
        if (list != null) {
            JSONArray array = new JSONArray();
            for (Photos photos : list) {
                array.put(photos.toJson());
            }
            json.put(key, array);
        }
    }
    /**
     * A null calendar means no key. Otherwise the value comes from DateUtils.toEpochSeconds.
     */
    private static void putDate(JSONObject json, String key, GregorianCalendar gc) throws JSONException {
        if (gc != null) {
            json.put(key, DateUtils.toEpochSeconds(gc));
        }
    }

    @Override
    public String toString() {
        // Returns the JSON text, or null when toJson throws, because the exception is caught and
        // dropped.
        String result = null;
        try {
            result = toJson().toString();
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Writes every field in a fixed sequence. The Parcel constructor reads by position, not by
     * name, so adding, removing or reordering a write without the matching read shifts every later
     * value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(advId);
        dest.writeLong(userId);
        // Strings pass through emptyIfNull, so the reading side gets "" rather than null for every
        // string field.
        dest.writeString(emptyIfNull(title));
        dest.writeString(emptyIfNull(details));
        dest.writeString(emptyIfNull(section));
        dest.writeString(emptyIfNull(rubricId));
        dest.writeLong(brandId);
        dest.writeLong(modelId);
        dest.writeStringList(modifications);
        // The two Long lists are written as primitive long arrays. toLongArray calls size() on the
        // list, so modelIds and options must not be null here.
        dest.writeLongArray(toLongArray(modelIds));
        dest.writeLong(year);
        dest.writeLong(mileage);
        dest.writeLong(color);
        dest.writeString(emptyIfNull(internalColor));
        // Booleans travel as int 1 or 0 and are decoded by intToBool, which treats only 1 as true.
        dest.writeInt(metallic ? 1 : 0);
        dest.writeLong(rudder);
        dest.writeLong(gearbox);
        dest.writeLong(drive);
        dest.writeLong(bodyType);
        dest.writeLong(status);
        dest.writeFloat(engineCapacity);
        dest.writeLong(enginePower);
        dest.writeLong(fuel);
        dest.writeLong(engineType);
        dest.writeLong(destiny);
        dest.writeLong(capacity);
        dest.writeLong(vanVolume);
        dest.writeLong(seats);
        dest.writeLong(cabinType);
        dest.writeLong(axisCount);
        dest.writeLong(motoHours);
        dest.writeLong(displacement);
        dest.writeString(emptyIfNull(name));
        dest.writeLong(seasonality);
        dest.writeLong(spikes);
        dest.writeFloat(diameter);
        dest.writeFloat(wheelWidth);
        dest.writeLong(width);
        dest.writeLong(height);
        dest.writeLong(count);
        dest.writeLong(type);
        dest.writeLong(material);
        dest.writeLong(holeCount);
        dest.writeFloat(holeDiameter);
        dest.writeFloat(sortie);
        dest.writeLongArray(toLongArray(options));
        dest.writeLong(price);
        dest.writeInt(chaffer ? 1 : 0);
        dest.writeString(emptyIfNull(contacts));
        // Phones and photos are written with writeTypedList, which relies on each element's own
        // writeToParcel. The reader needs the matching CREATOR.
        dest.writeTypedList(phones);
        // toTimestamp turns null dates into -1, and fromTimestamp maps -1 back to null.
        dest.writeLong(toTimestamp(dateCreate));
        dest.writeLong(toTimestamp(dateValid));
        dest.writeLong(toTimestamp(dateUpdate));
        dest.writeString(emptyIfNull(email));
        dest.writeInt(visible ? 1 : 0);
        dest.writeLong(inState);
        dest.writeLong(isNew);
        dest.writeLong(moderate);
        dest.writeInt(important ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(my ? 1 : 0);
        dest.writeString(emptyIfNull(favRemark));
        dest.writeInt(exchange ? 1 : 0);
        dest.writeString(emptyIfNull(cityCode));
        dest.writeString(emptyIfNull(cityName));
        dest.writeTypedList(photos);
        dest.writeLong(numOfOwners);
        dest.writeString(emptyIfNull(vin));
        dest.writeInt(fromOfficialDealer ? 1 : 0);
        dest.writeString(emptyIfNull(url));
        dest.writeLong(views);
        dest.writeLong(species);
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel. It simply calls the Parcel
     * constructor.
     */
    public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }

        @Override
        public Advertisement createFromParcel(Parcel source) {
            return new Advertisement(source);
        }
    };

    /**
     * Copies element by element, unboxing each Long, so every element must be non-null. An empty
     * list gives a zero-length array.
     */
    private static long[] toLongArray(List<Long> originalList) {
        long[] result = new long[originalList.size()];
        for (int i = 0; i < originalList.size(); i++) {
            result[i] = originalList.get(i);
        }
        return result;
    }

    /**
     * Maps null to "" so that a string field is never written as null.
     */
    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * -1 marks a missing calendar, and fromTimestamp undoes this.
     */
    private static long toTimestamp(GregorianCalendar gc) {
        return gc == null ? -1 : DateUtils.toEpochSeconds(gc);
    }

    /**
     * Leaves every field at its declared default: "" for strings, empty lists, -1 for the -1
     * fields, and null dates.
     */
    public Advertisement() {
        super();
    }

    /**
     * Inverse of toLongArray: boxes each primitive into a new ArrayList sized to the array.
     */
    private static List<Long> toLongList(long[] originalList) {
        List<Long> result = new ArrayList<>(originalList.length);
        for (long aList : originalList) {
            result.add(aList);
        }
        return result;
    }

    /**
     * Only 1 counts as true. 0 and any other value give false, matching the 1 or 0 written by
     * writeToParcel.
     */
    private static boolean intToBool(int jsonNumber) {
        return jsonNumber == 1;
    }

    /**
     * -1 yields null. Any other value is handed to DateUtils.fromEpochSeconds.
     */
    private static GregorianCalendar fromTimestamp(long timestamp) {
        return timestamp == -1 ? null : DateUtils.fromEpochSeconds(timestamp);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so a single mismatch misaligns
     * every later read. Strings come back as written, which is never null because of emptyIfNull.
     */
    public Advertisement(Parcel in) {
        advId = in.readLong();
        userId = in.readLong();
        title = in.readString();
        details = in.readString();
        section = in.readString();
        rubricId = in.readString();
        brandId = in.readLong();
        modelId = in.readLong();
        // readStringList fills an existing list, so a fresh ArrayList is assigned first and then
        // filled.
        in.readStringList(modifications = new ArrayList<>());
        modelIds = toLongList(in.createLongArray());
        year = in.readLong();
        mileage = in.readLong();
        color = in.readLong();
        internalColor = in.readString();
        metallic = intToBool(in.readInt());
        rudder = in.readLong();
        gearbox = in.readLong();
        drive = in.readLong();
        bodyType = in.readLong();
        status = in.readLong();
        engineCapacity = in.readFloat();
        enginePower = in.readLong();
        fuel = in.readLong();
        engineType = in.readLong();
        destiny = in.readLong();
        capacity = in.readLong();
        vanVolume = in.readLong();
        seats = in.readLong();
        cabinType = in.readLong();
        axisCount = in.readLong();
        motoHours = in.readLong();
        displacement = in.readLong();
        name = in.readString();
        seasonality = in.readLong();
        spikes = in.readLong();
        diameter = in.readFloat();
        wheelWidth = in.readFloat();
        width = in.readLong();
        height = in.readLong();
        count = in.readLong();
        type = in.readLong();
        material = in.readLong();
        holeCount = in.readLong();
        holeDiameter = in.readFloat();
        sortie = in.readFloat();
        options = toLongList(in.createLongArray());
        price = in.readLong();
        chaffer = intToBool(in.readInt());
        contacts = in.readString();
        // readTypedList also fills an existing list. PhoneItem.CREATOR builds each element here,
        // and Photos.CREATOR does the same for photos below.
        in.readTypedList(phones = new ArrayList<>(), PhoneItem.CREATOR);
        dateCreate = fromTimestamp(in.readLong());
        dateValid = fromTimestamp(in.readLong());
        dateUpdate = fromTimestamp(in.readLong());
        email = in.readString();
        visible = intToBool(in.readInt());
        inState = in.readLong();
        isNew = in.readLong();
        moderate = in.readLong();
        important = intToBool(in.readInt());
        favorite = intToBool(in.readInt());
        my = intToBool(in.readInt());
        favRemark = in.readString();
        exchange = intToBool(in.readInt());
        cityCode = in.readString();
        cityName = in.readString();
        in.readTypedList(photos = new ArrayList<>(), Photos.CREATOR);
        numOfOwners = in.readLong();
        vin = in.readString();
        fromOfficialDealer = intToBool(in.readInt());
        url = in.readString();
        views = in.readLong();
        species = in.readLong();
    }

    /**
     * True only for the exact pair isNew == 2 and moderate == 0. Any other value of either field
     * gives false.
     */
    public final boolean isNewUnmoderated() {
        return isNew == 2 && moderate == 0;
    }

}
