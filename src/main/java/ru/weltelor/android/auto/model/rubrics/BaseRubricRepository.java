package ru.weltelor.android.auto.model.rubrics;

import android.text.TextUtils;

import java.util.ArrayList;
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

/**
 * Holds the rubric tree and the field descriptions for each category; subclasses fill them in
 * loadRubrics.
 */
public abstract class BaseRubricRepository implements RubricRepository {

	/** Ключ для родительской рубрики */
	protected String rubKey = "__rub";
	/** Ключ для дочерней рубрики */
	protected String subRubKey = "__srub";

    /** Дерево рубрик */
    protected ArrayList<CategoryNode> rubrics = new ArrayList<>();

    /** Параметры рубрики */
    protected Map<String, String> attributes = new LinkedHashMap<>();

    protected CatalogDictionary preferences;

    /** Поля по идентификатору категории */
    protected LinkedHashMap<String, LinkedHashMap<String, String>> rubricFields = new LinkedHashMap<>();

    /**
     * All field descriptions regardless of category; getInfosByLevel reads from it.
     */
    protected LinkedHashMap<String, RubricInfo> infos = new LinkedHashMap<>();

    //Описания полей по флагу и идентификатору категории
    protected HashMap<Boolean, HashMap<String, LinkedHashMap<String, RubricInfo>>> infosByFlag = new HashMap<>();

	/**
	 * Called once from the base constructor, so it runs before any subclass field initializers or
	 * constructor bodies.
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

    public BaseRubricRepository() {
        // Both flag entries must exist before loadRubrics, because putInfos calls put on
        // infosByFlag.get(showEmpty) with no null check.
        infosByFlag.put(true, new HashMap<String, LinkedHashMap<String, RubricInfo>>());
        infosByFlag.put(false, new HashMap<String, LinkedHashMap<String, RubricInfo>>());

        preferences = App.getCatalogDictionary();

        loadRubrics();
    }

    /**
     * Replaces any descriptions already stored for catId under the same flag.
     */
    protected final void putInfos(String catId, boolean showEmpty, LinkedHashMap<String, RubricInfo> data) {
        final HashMap<String, LinkedHashMap<String, RubricInfo>> infosFlag = infosByFlag.get(showEmpty);
        infosFlag.put(catId, data);
    }

    /**
     * True while the map for that flag exists, even if it holds no categories; only removing the
     * flag entry, as PeriodRubricRepository does for false, makes it false.
     */
    @Override
    public final boolean hasInfos(boolean showEmpty) {
        return infosByFlag.get(showEmpty) != null;
    }

    @Override
    public LinkedHashMap<String, RubricInfo> getInfos(String catId, boolean showEmpty) {
        return infosByFlag.get(showEmpty) != null ? infosByFlag.get(showEmpty).get(catId) : null;
    }

    /**
     * Level -1 means no filtering.
     */
    @Override
    public final LinkedHashMap<String, RubricInfo> getLevelInfos(String catId, boolean showEmpty, int level) {
        return level == -1 ? getInfos(catId, showEmpty) : filterByLevel(getInfos(catId, showEmpty), level);
    }

    @Override
    public final LinkedHashMap<String, RubricInfo> getInfosByLevel(int level) {
        return level == -1 ? infos : filterByLevel(infos, level);
    }

    /**
     * Keeps the source order and returns a new map, so edits to the result do not reach the stored
     * one.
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

    @Override
    public final LinkedHashMap<String, String> getFields(String catId) {
        // Null for a category with no fields loaded.
        return rubricFields.get(catId);
    }

    @Override
    public final CategoryNode getRubricByPath(String path) {
        if(TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Path can not be empty");
        }

        // Each segment is looked up among the children of the previous one: "a/b" finds a at top
        // level, then b under a. A path of "/" splits into no segments and ends in the Unknown
        // rubric exception.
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
     * A null node means search the top-level rubrics. Never returns null; a missing id throws.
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
     * Null unless isCurrentCached reports a cached current address.
     */
    protected static Address getCurrentAddress() {
        final LocationService locationService = App.getLocationService();
        return locationService.isCurrentCached() ? locationService.store.getAddress() : null;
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
