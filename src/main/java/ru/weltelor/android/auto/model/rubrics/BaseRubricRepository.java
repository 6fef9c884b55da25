/*
 * Keeps a rubric (category) tree and per-category form-field descriptions, and answers lookups on
 * them for a form UI. The constructor creates the true/false description maps and takes the
 * catalog dictionary from App. It then calls loadRubrics, which subclasses implement to fill
 * rubrics, rubricFields, infos and infosByFlag via loadRubricTree, putGearsRubric and putInfos.
 * Lookups read those maps: descriptions by category and showEmpty flag (optionally filtered by
 * level), rubric nodes by slash path, and option titles by attribute and path. buildPath and
 * toFormData share the rub/subrub keys, so "motors/rus" corresponds to __rub "motors" plus __srub
 * "rus".
 */
package ru.weltelor.android.auto.model.rubrics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.app.location.LocationService;
import ru.weltelor.android.auto.model.objects.CategoryNode;
import ru.weltelor.android.auto.model.rubrics.info.RubricInfo;
import ru.weltelor.android.auto.ui.form.field.binder.AddressBinder;
import ru.weltelor.android.utils.library.forms.FormDataObject;

public abstract class BaseRubricRepository implements RubricRepository {

	/** Ключ для родительской рубрики */
	protected String rubKey = "__rub";
	/** Ключ для дочерней рубрики */
	protected String subRubKey = "__srub";

    /** Дерево рубрик */
    protected ArrayList<CategoryNode> rubrics = new ArrayList<>();

    /** Параметры рубрики */
    protected Map<String, String> attributes = new LinkedHashMap<>();

    /**
     * Set in the constructor before loadRubrics, so loaders can read it.
     */
    protected CatalogDictionary preferences;

    /** Поля по идентификатору категории */
    protected LinkedHashMap<String, LinkedHashMap<String, String>> rubricFields = new LinkedHashMap<>();

    /**
     * Descriptions keyed by field name, not by category. loadRubricTree adds the rubKey and
     * subRubKey entries here, and getInfosByLevel reads from it.
     */
    protected LinkedHashMap<String, RubricInfo> infos = new LinkedHashMap<>();

    //Описания полей по флагу и идентификатору категории
    protected HashMap<Boolean, HashMap<String, LinkedHashMap<String, RubricInfo>>> infosByFlag = new HashMap<>();

	/**
	 * Runs inside the base constructor, before subclass field initializers and constructor bodies,
	 * so it may only rely on base-class state.
	 */
	protected abstract void loadRubrics();

	@Override
	public final String getRubKey() {
		return rubKey;
	}

	@Override
	public final String getSubRubKey() {
		return subRubKey;
	}

    /**
     * The flag maps and preferences must exist before loadRubrics, because putInfos fetches a flag
     * map and loaders read preferences.
     */
    public BaseRubricRepository() {
        infosByFlag.put(true, new HashMap<String, LinkedHashMap<String, RubricInfo>>());
        infosByFlag.put(false, new HashMap<String, LinkedHashMap<String, RubricInfo>>());

        preferences = App.getCatalogDictionary();

        loadRubrics();
    }

    /**
     * Stores data by reference and replaces any earlier map for catId. If the flag map has been
     * removed from infosByFlag, the put throws NullPointerException.
     */
    protected final void putInfos(String catId, boolean showEmpty, LinkedHashMap<String, RubricInfo> data) {
        final HashMap<String, LinkedHashMap<String, RubricInfo>> infosFlag = infosByFlag.get(showEmpty);
        infosFlag.put(catId, data);
    }

    /**
     * True while a map for the flag exists, even an empty one. It turns false only after that
     * entry is removed, as PeriodRubricRepository does for false.
     */
    @Override
    public final boolean hasInfos(boolean showEmpty) {
        return infosByFlag.get(showEmpty) != null;
    }

    /**
     * Returns null both when the flag map is gone and when catId was never put.
     */
    @Override
    public LinkedHashMap<String, RubricInfo> getInfos(String catId, boolean showEmpty) {
        return infosByFlag.get(showEmpty) != null ? infosByFlag.get(showEmpty).get(catId) : null;
    }

    /**
     * Level -1 returns the stored map itself, which may be null. Any other level returns a new
     * filtered map, which is empty when catId is unknown.
     */
    @Override
    public final LinkedHashMap<String, RubricInfo> getLevelInfos(String catId, boolean showEmpty, int level) {
        final LinkedHashMap<String, RubricInfo> all = getInfos(catId, showEmpty);
        return level == -1 ? all : filterByLevel(all != null ? all : new LinkedHashMap<String, RubricInfo>(), level);
    }

    /**
     * Level -1 hands out the live infos map, so changes made by a caller change the repository.
     */
    @Override
    public final LinkedHashMap<String, RubricInfo> getInfosByLevel(int level) {
        return level == -1 ? infos : filterByLevel(infos, level);
    }

    /**
     * Keeps insertion order of the matches. Every value must be non-null, or reading level throws.
     */
    private static LinkedHashMap<String, RubricInfo> filterByLevel(LinkedHashMap<String, RubricInfo> map, int level){
        final LinkedHashMap<String, RubricInfo> ret = new LinkedHashMap<>();
        for(Map.Entry<String, RubricInfo> entry : map.entrySet()) {
            if(entry.getValue().level == level) {
                ret.put(entry.getKey(), entry.getValue());
            }
        }
        return ret;
    }

    /**
     * Returns the live map, or null for an unknown catId.
     */
    @Override
    public final LinkedHashMap<String, String> getFields(String catId) {
        return rubricFields.get(catId);
    }

    /**
     * Walks from the top-level list, and each segment must be the id of a child of the previous
     * match. For example, "moto/bikes" finds "moto", then "bikes" among its children.
     * Pattern.split drops trailing empty strings, so "moto/" resolves like "moto". A leading "/"
     * yields an empty first segment and throws Unknown "".
     */
    @Override
    public final CategoryNode getRubricByPath(String path) {
        if(TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Path can not be empty");
        }

        final Pattern regex = Pattern.compile("/");
        final String[] parts = regex.split(path);
        CategoryNode part = null;
        for (String id : parts) {
            part = findRubric(part, id);
        }
        if(part == null) {
            throw new IllegalArgumentException("Unknown rubric \"" + path + "\"");
        }
        return part;
    }

    /**
     * A null node means searching the top-level rubrics. A failed search throws, with the parent
     * id in the message when there is one.
     */
    private CategoryNode findRubric(CategoryNode node, String rubricId) {
        for (CategoryNode n : node == null ? rubrics : node.getChildren()) {
            if (n.id.equals(rubricId)) {
                return n;
            }
        }
        if(node == null) {
            throw new IllegalArgumentException("Unknown \"" + rubricId + "\"");
        }
        throw new IllegalArgumentException("Unknown \"" + rubricId + "\" path in \"" + node.id + "\"");
    }

    /**
     * Final rubric paths that have their own forms.
     */
    protected static final String[] PATHS = {"motors/rus", "motors/foreign", "motors/trailers",
            "commercial/buses", "commercial/trucks", "commercial/small", "commercial/trailers",
            "commercial/special", "moto/bikes", "moto/snow", "moto/quadro", "moto/scooter",
            "water/hydros", "water/yachts", "water/boats", "parts/wheels", "parts/tires", "gears"};

    /**
     * Returns a mutable copy, independent of the varargs array.
     */
    protected static ArrayList<String> list(String... names) {
        return new ArrayList<>(Arrays.asList(names));
    }

    /**
     * The rubric tree and the rubric and subrubric selectors that every form starts with; the
     * subrubric options are taken from rubricFields by the chosen rubric.
     */
    protected final void loadRubricTree(int level) {
        // Replaces the tree and per-category field maps wholesale with the dictionary's.
        rubrics = preferences.getTopRubrics();
        rubricFields = preferences.getRubricSubtitles();
        // The field key goes in title and the shown label in subtitle. rubKey's options list
        // subRubKey, i_razdel and rubricid, and its params carry the rubric titles; subRubKey
        // lists rubKey as its child name.
        infos.put(rubKey, new RubricInfo(1, rubKey, "Раздел", true, null, null,
                list(subRubKey, "i_razdel", "rubricid"), preferences.getRubricTitles(), level));
        infos.put(subRubKey, new RubricInfo(1, subRubKey, "Подраздел", true, null, list(rubKey),
                null, null, level));
    }

    /**
     * Section and rubric of a part for "gears": the vehicle rubric and its subrubric.
     */
    protected final void putGearsRubric(LinkedHashMap<String, RubricInfo> form, boolean required, String placeholder, int level) {
        // Putting a key the form already holds keeps that key's original position in the
        // LinkedHashMap order.
        form.put("i_razdel", new RubricInfo(1, "i_razdel", "Для техники", required, placeholder, null,
                list("rubricid", "Brand", "Model", "Models"), preferences.getTopLevelTitles(), level));
        form.put("rubricid", new RubricInfo(1, "rubricid", "Вид техники", required, placeholder, list("i_razdel"),
                list("Brand", "Model", "Models"), null, level));
    }

    /**
     * Titles by code of one attribute for the rubric path; null where the rubric has no such
     * attribute.
     */
    protected final Map<String, String> attributeOptions(String attribute, String path) {
        CatalogDictionary d = preferences;
        // Matches on attribute and path joined by ":". For example, "Gearbox" with "moto/bikes"
        // gives "Gearbox:moto/bikes", which has no case and returns null. Status has a case for
        // each of the 18 PATHS entries.
        switch (attribute + ":" + path) {
            case "BodyType:motors/rus": return d.getBodyTypeMotorsRus();
            case "BodyType:motors/foreign": return d.getBodyTypeMotorsForeign();
            case "BodyType:commercial/buses": return d.getBodyTypeCommercialBuses();
            case "BodyType:commercial/trucks": return d.getBodyTypeCommercialTrucks();
            case "BodyType:commercial/small": return d.getBodyTypeCommercialSmall();
            case "BodyType:commercial/trailers": return d.getBodyTypeCommercialTrailers();
            case "BodyType:commercial/special": return d.getBodyTypeCommercialSpecial();
            case "BodyType:moto/bikes": return d.getBodyTypeMotoBikes();
            case "BodyType:moto/snow": return d.getBodyTypeMotoSnow();
            case "BodyType:moto/quadro": return d.getBodyTypeMotoQuadro();
            case "BodyType:moto/scooter": return d.getBodyTypeMotoScooter();
            case "Gearbox:motors/rus": return d.getGearBoxRus();
            case "Gearbox:motors/foreign": return d.getGearBoxForeign();
            case "Gearbox:commercial/buses": return d.getGearboxCommercialBuses();
            case "Gearbox:commercial/trucks": return d.getGearboxCommercialTrucks();
            case "Gearbox:commercial/small": return d.getGearboxCommercialSmall();
            case "Drive:motors/rus": return d.getDriveMotorsRus();
            case "Drive:motors/foreign": return d.getDriveMotorsForeign();
            case "Drive:commercial/buses": return d.getDriveCommercialBuses();
            case "Drive:commercial/trucks": return d.getDriveCommercialTrucks();
            case "Drive:commercial/small": return d.getDriveCommercialSmall();
            case "Status:motors/rus": return d.getStatusMotorsRus();
            case "Status:motors/foreign": return d.getStatusMotorsForeign();
            case "Status:motors/trailers": return d.getStatusMotorsTrailers();
            case "Status:commercial/buses": return d.getStatusCommercialBuses();
            case "Status:commercial/trucks": return d.getStatusCommercialTrucks();
            case "Status:commercial/small": return d.getStatusCommercialSmall();
            case "Status:commercial/trailers": return d.getStatusCommercialTrailers();
            case "Status:commercial/special": return d.getStatusCommercialSpecial();
            case "Status:moto/bikes": return d.getStatusMotoBikes();
            case "Status:moto/snow": return d.getStatusMotoSnow();
            case "Status:moto/quadro": return d.getStatusMotoQuadro();
            case "Status:moto/scooter": return d.getStatusMotoScooter();
            case "Status:water/hydros": return d.getStatusWaterHydros();
            case "Status:water/yachts": return d.getStatusWaterYachts();
            case "Status:water/boats": return d.getStatusWaterBoats();
            case "Status:parts/wheels": return d.getStatusPartsWheels();
            case "Status:parts/tires": return d.getStatusPartsTires();
            case "Status:gears": return d.getGearStatus();
            default: return null;
        }
    }

    /**
     * A blank form starts in motors/rus and in the current city, when it is known.
     */
    @Override
    public FormDataObject toFormData() {
        FormDataObject data = new FormDataObject();
        // The form id and the rub/subrub values agree: buildPath on these values gives
        // "motors/rus".
        data.setFormId("motors/rus");
        data.putValue(rubKey, "motors");
        data.putValue(subRubKey, "rus");
        Address address = getCurrentAddress();
        if (address != null) {
            // CityCode is filled only when a cached address exists.
            data.putValue("CityCode", AddressBinder.toJson(address));
        }
        return data;
    }

    /**
     * Reads only an address that is already cached, and returns null otherwise.
     */
    protected static Address getCurrentAddress() {
        final LocationService locationService = App.getLocationService();
        return locationService.isCurrentCached() ? locationService.store.loadAddress() : null;
    }

	@Override
	public final String buildPath(Map<String, String> rubricAttributes) {
        String ret = "";
        if (rubricAttributes.containsKey(rubKey)) {
            ret += rubricAttributes.get(rubKey);
            if (rubricAttributes.containsKey(subRubKey) && !TextUtils.isEmpty(rubricAttributes.get(subRubKey))) {
                ret += "/" + rubricAttributes.get(subRubKey);
            }
        }
        return ret;
	}
}
