/*
 * Holds one listing as a plain data object: vehicle, part and wheel attributes, price, dates,
 * flags, photos and tags. It can travel between Android components as a Parcel and can be rendered
 * as JSON text by toString. The Parcel constructor reads fields in exactly the order and widths
 * that writeToParcel writes them. Dates cross the Parcel as epoch seconds, with -1 standing for a
 * null date. Three predicates combine newState, moderate and inState.
 */
package ru.weltelor.android.auto.model.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.utils.library.DateUtils;

public class AdvShort implements Parcelable {

	/**
	 * Android calls this to rebuild instances from a Parcel. newArray must return a typed
	 * AdvShort[] so that typed arrays of this class can be created from it.
	 */
	public static final Parcelable.Creator<AdvShort> CREATOR = new Parcelable.Creator() {

		@Override
		public final Object createFromParcel(Parcel parcel) {
			return new AdvShort(parcel);
		}

		@Override
		public final Object[] newArray(int size) {
			return new AdvShort[size];
		}
	};

	public long advId;
    public String rubric;
	public String optTitle;
	public long brand;
	public long model;
	public String modification;
	public long year;
	public long mileage;
	public long color;
	public boolean metallic;
	public long rudder;
	public long gearbox;
	public long drive;
	public long bodyType;
	public long status;
	public float engineCapacity;
	public long enginePower;
	public long fuel;
	public long engineType;
	public long destiny;
	public long capacity;
	public long vanVolume;
	public long seats;
	public long cabinType;
	public long axisCount;
	public long motoHours;
	public long displacement;
	public String name;
	public long seasonality;
	public long spikes;
	public float diameter;
	public float wheelWidth;
	public long width;
	public long height;
	public long count;
	public long type;
	public long material;
	public long holesCount;
	public float holeDiameter;
	public float sortie;
	public long price;
	public boolean chaffer;
	public boolean important;
	/**
	 * These "" defaults mean toString leaves out the FavRemark and CityCode keys until real values
	 * are set.
	 */
	public boolean favorite = false;
	public String favRemark = "";
	public Photos photos;
	public long inState;
	public long newState;
	public GregorianCalendar dateCreate;
	public GregorianCalendar dateUpdate;
	public GregorianCalendar dateValid;
	public boolean visible;
	public boolean exchange;
	public long moderate;
	public long userId;
	public String cityCode = "";
    public List<String> tags;

    /**
     * String fields start as "", and tags and photos start non-null, so callers can fill fields
     * without null checks. Numeric fields start at 0 and dates at null.
     */
    public AdvShort() {
		rubric = "";
        modification = "";
        name = "";
        optTitle = "";
        favorite = false;
        favRemark = "";
        cityCode = "";

        tags = new ArrayList<>();
        photos = new Photos();
    }

	/**
	 * Reached through CREATOR. Reads must match writeToParcel one for one, in order and width. For
	 * example, metallic is written as a long and chaffer as an int; reading either with the other
	 * width would shift every later field.
	 */
	AdvShort(Parcel in) {
        // These defaults are overwritten by the values read below.
        rubric = "";
        modification = "";
        name = "";
        optTitle = "";
        favorite = false;
        favRemark = "";
        cityCode = "";

        advId = in.readLong();
        userId = in.readLong();
        rubric = in.readString();
        brand = in.readLong();
        model = in.readLong();
        modification = in.readString();
        year = in.readLong();
        mileage = in.readLong();
        color = in.readLong();
        metallic = in.readLong() > 0;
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
        holesCount = in.readLong();
        holeDiameter = in.readFloat();
        sortie = in.readFloat();
        price = in.readLong();
        chaffer = in.readInt() > 0;
        // A stored -1 comes back as a null date through toCalendar.
        dateCreate = toCalendar(in.readLong());
        dateValid = toCalendar(in.readLong());
        dateUpdate = toCalendar(in.readLong());
        visible = in.readInt() > 0;
        inState = in.readLong();
        optTitle = in.readString();
        newState = in.readLong();
        moderate = in.readLong();
        important = in.readInt() > 0;
        favorite = in.readInt() > 0;
        favRemark = in.readString();
        exchange = in.readInt() > 0;
        cityCode = in.readString();
        // Photos is rebuilt with its own class loader; it sits after cityCode in the stream.
        photos = in.readParcelable(Photos.class.getClassLoader());
        // readStringList fills an existing list, so the list is created first.
        tags = new ArrayList<>();
        in.readStringList(tags);
    }

    /**
     * Booleans go into the JSON as 1/0; for example, metallic true gives "Metallic":1.
     */
    private static void putBoolean(JSONObject obj, String key, boolean value) throws JSONException {
        obj.put(key, value ? 1 : 0);
    }

    /**
     * Both null and "" skip the put, so the key is absent rather than empty.
     */
    private static void putStringIfNotEmpty(JSONObject obj, String key, String value) throws JSONException {
        if(!TextUtils.isEmpty(value)) {
            obj.put(key, value);
        }
    }

	private static void putFloat(JSONObject obj, String key, float value) throws JSONException {
		obj.put(key, value);
	}

    /**
     * A null date leaves the key out; otherwise the value is written as epoch seconds from
     * DateUtils.
     */
    private static void putDate(JSONObject obj, String key, GregorianCalendar value) throws JSONException {
        if(value != null) {
            obj.put(key, DateUtils.toEpochSeconds(value));
        }
    }

    /**
     * Builds JSON under the keys below. Numeric fields are written even when 0. If any put throws,
     * the exception is swallowed and null is returned; JSONObject.put, for instance, rejects a NaN
     * or infinite float.
     */
    @Override
    public String toString() {
        String ret = null;
        try {
            JSONObject obj = new JSONObject();

            obj.put("AdvID", advId);
            obj.put("UserID", userId);
            putStringIfNotEmpty(obj, "opt_Title", optTitle);
            putStringIfNotEmpty(obj, "Rubric", rubric);
            obj.put("Brand", brand);
            obj.put("Model", model);
            putStringIfNotEmpty(obj, "Modification", modification);
            obj.put("Year", year);
            obj.put("Mileage", mileage);
            obj.put("Color", color);
            putBoolean(obj, "Metallic", metallic);
            obj.put("Rudder", rudder);
            obj.put("Gearbox", gearbox);
            obj.put("Drive", drive);
            obj.put("BodyType", bodyType);
            obj.put("Status", status);
			putFloat(obj, "EngineCapacity", engineCapacity);;
			obj.put("EnginePower", enginePower);
            obj.put("Fuel", fuel);
			obj.put("EngineType", engineType);
			obj.put("Destiny", destiny);
			obj.put("Capacity", capacity);
			obj.put("VanVolume", vanVolume);
            obj.put("Seats", seats);
			obj.put("CabinType", cabinType);
			obj.put("AxisCount", axisCount);
			obj.put("MotoHours", motoHours);
            obj.put("Displacement", displacement);
			putStringIfNotEmpty(obj, "Name", name);
			obj.put("Seasonality", seasonality);
            obj.put("Spikes", spikes);
            putFloat(obj, "Diameter", diameter);
			putFloat(obj, "WheelWidth", wheelWidth);
			obj.put("Width", width);
			obj.put("Height", height);
            obj.put("Count", count);
            obj.put("Type", type);
			obj.put("Material", material);
            obj.put("HolesCount", holesCount);
            putFloat(obj, "HoleDiameter", holeDiameter);
            putFloat(obj, "Sortie", sortie);
            obj.put("Price", price);
            putBoolean(obj, "Chaffer", chaffer);
            putDate(obj, "DateCreate", dateCreate);
            putDate(obj, "DateValid", dateValid);
            putDate(obj, "DateUpdate", dateUpdate);
            putBoolean(obj, "IsVisible", visible);
            obj.put("opt_InState", inState);
            obj.put("IsNew", newState);
            obj.put("Moderate", moderate);
            putBoolean(obj, "Important", important);
            putBoolean(obj, "IsFavorite", favorite);
            putStringIfNotEmpty(obj, "FavRemark", favRemark);
            putBoolean(obj, "Exchange", exchange);
            putStringIfNotEmpty(obj, "CityCode", cityCode);
			// Photos are nested as the JSON produced by their own toJson.
			if(photos != null){
				obj.put("Photo", photos.toJson());
			}
            ret = obj.toString();
        } catch(Exception e) {
        }
        return ret;
    }

    /**
     * True only for newState 2 with a nonzero moderate. Together with isNewUnmoderated, this
     * covers every object whose newState is 2.
     */
    public final boolean isNewAndModerated() {
        return newState == 2 && moderate != 0;
    }

    public final boolean isNewUnmoderated() {
        return newState == 2 && moderate == 0;
    }

    /**
     * For example, inState 0 with newState 1 gives true, while newState 2 gives false whatever
     * inState is.
     */
    public final boolean isStateZeroNotNew() {
        return inState == 0 && newState != 2;
    }

    /**
     * 0 means the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract the Parcel constructor reads by. rubric, name, optTitle,
     * favRemark and cityCode pass through nullToEmpty before writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(advId);
        dest.writeLong(userId);
        dest.writeString(nullToEmpty(rubric));
        dest.writeLong(brand);
        dest.writeLong(model);
        dest.writeString(modification);
        dest.writeLong(year);
        dest.writeLong(mileage);
        dest.writeLong(color);
        dest.writeLong(metallic ? 1 : 0);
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
        dest.writeString(nullToEmpty(name));
        dest.writeLong(seasonality);
        dest.writeLong(spikes);
        dest.writeFloat(diameter);
        dest.writeFloat(wheelWidth);
        dest.writeLong(width);
        dest.writeLong(height);
        dest.writeLong(count);
        dest.writeLong(type);
        dest.writeLong(material);
        dest.writeLong(holesCount);
        dest.writeFloat(holeDiameter);
        dest.writeFloat(sortie);
        dest.writeLong(price);
        dest.writeInt(chaffer ? 1 : 0);
        // Dates are written as epoch seconds through toMillis, with -1 for null.
        dest.writeLong(toMillis(dateCreate));
        dest.writeLong(toMillis(dateValid));
        dest.writeLong(toMillis(dateUpdate));
        dest.writeInt(visible ? 1 : 0);
        dest.writeLong(inState);
        dest.writeString(nullToEmpty(optTitle));
        dest.writeLong(newState);
        dest.writeLong(moderate);
        dest.writeInt(important ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeString(nullToEmpty(favRemark));
        dest.writeInt(exchange ? 1 : 0);
        dest.writeString(nullToEmpty(cityCode));
        // The same flags are passed on to Photos for its own writing.
        dest.writeParcelable(photos, flags);
        dest.writeStringList(tags);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns DateUtils.toEpochSeconds, or -1 for null, which toCalendar maps back to null.
     */
    private static long toMillis(GregorianCalendar value) {
        return value == null ? -1 : DateUtils.toEpochSeconds(value);
    }

    private static GregorianCalendar toCalendar(long value) {
        return value == -1 ? null : DateUtils.fromEpochSeconds(value);
    }

}
