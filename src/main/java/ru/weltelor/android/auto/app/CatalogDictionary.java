/*
 * Serves as the app's lookup table for catalog rubrics and filter values, mapping ids to display
 * titles. The rubric tree, its top-level titles and the per-parent subtitle maps are built in code
 * when the object is constructed. The filter maps are pulled lazily from a FilterCatalog that the
 * nested ConfigSource parses from the app's file cache on first request. Each config-backed getter
 * caches its map in a private field and then passes it to ErrorReportUtils, and the title lookups
 * dispatch on a rubric path such as motors/rus to pick the right map. Option ids packed as a bit
 * mask are split into powers of two before being turned into titles or a bracketed id list.
 */
package ru.weltelor.android.auto.app;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.parsers.DictionaryParser;
import ru.weltelor.android.auto.model.objects.CategoryNode;
import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.auto.model.objects.FilterCatalog;
import ru.weltelor.android.auto.model.objects.KeyValue;
import ru.weltelor.android.auto.ui.ErrorReportUtils;
import ru.weltelor.android.utils.library.CollectionUtils;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;

/**
 * Instances are built with the public no-argument constructor; rubric data exists from
 * construction on, while config-backed maps appear only on their first access.
 */
public final class CatalogDictionary {

    /**
     * Splits on "/" and returns the text before the first slash, so "motors/rus" gives "motors"
     * and "motors" gives "motors". A path made only of slashes splits into an empty array because
     * String.split drops trailing empty strings, which is why the length check returns "" instead
     * of indexing. A null path throws NullPointerException.
     */
    public static String firstPathSegment(String path) {
        String part[] = path.split("/");
        return part.length > 0 ? part[0] : "";
    }

    /**
     * Returns the text between the first and second slash, so "commercial/trucks" gives "trucks".
     * A path without a slash yields one piece, so "commercial" gives "", and getTitleByPath relies
     * on that empty result to fall back to the top-level title.
     */
    public static String secondPathSegment(String path) {
        String part[] = path.split("/");
        return part.length > 1 ? part[1] : "";
    }

    /**
     * Top rubric id compared against the group in getTypeTitleByGroup; it matches the id of the
     * tires-and-wheels node built in getRubricTree.
     */
    private static final String PARTS_PATH = "parts";

    /**
     * Both title maps must already hold rubricPrefix, otherwise IllegalArgumentException is
     * thrown; the constructor fills them, so any top id from getRubricTree passes. An unknown
     * rubric under a known prefix is not an error and falls back to the parent title: "moto/bikes"
     * yields the bikes title while "moto/cars" yields the moto title.
     */
    public final String getSubrubricTitle(String rubricPrefix, String rubric) {
        if (!rubricTitles.containsKey(rubricPrefix) || !rubricSubtitles.containsKey(rubricPrefix)) {
            throw new IllegalArgumentException(String.format("Have no title for rubricpath '%s/%s'", rubricPrefix, rubric));
        }
        return rubricSubtitles.get(rubricPrefix).containsKey(rubric) ?
                rubricSubtitles.get(rubricPrefix).get(rubric) : rubricTitles.get(rubricPrefix);
    }

    /**
     * Combines the two path helpers so that a full path like "water/yachts" resolves to the yachts
     * title. Anything past the second segment, as in "water/yachts/x", is ignored, and an unknown
     * first segment propagates the IllegalArgumentException.
     */
    public final String getTitleByPath(String rubricPath) {
        String rubricPrefix = firstPathSegment(rubricPath);
        String subRubricPath = secondPathSegment(rubricPath);
        return getSubrubricTitle(rubricPrefix, subRubricPath);
    }

    /**
     * Decomposes a bit mask into the values of its set bits by repeatedly subtracting the largest
     * power of two not above the remainder. Trace for 13: 8 is taken, leaving 5; then 4, leaving
     * 1; then 1, leaving 0, so the list is [1, 4, 8]. A value of zero or below skips the loop and
     * returns an empty list.
     */
    private static List<Long> splitIntoPowersOfTwo(long value) {
        List<Long> pow2 = new ArrayList<>();
        while (value > 0)  {
            // Math.log(value) / Math.log(2) is the base-2 logarithm; flooring it and raising 2 to
            // that power gives the largest power of two not above value, so 5 gives floor(2.32) =
            // 2 and a top of 4.
            long top = Math.round(Math.pow(2, (long) Math.floor((Math.log(value) / Math.log(2)))));
            // Inserting at index 0 reverses the descending order in which powers are found, so
            // callers see them ascending.
            pow2.add(0, top);
            value -= top;
        }
        return pow2;
    }

    // Joins the fuel titles of every bit set in the given mask
    public final String describeOptions(long optionsId) {
        // Each power from splitIntoPowersOfTwo becomes a decimal string key into the fuel map, so
        // a mask of 6 looks up "2" and "4" and the two titles are joined in ascending bit order. A
        // mask of 0 gives an empty list to join.
        return CollectionUtils.join(splitIntoPowersOfTwo(optionsId), new CollectionUtils.Converter() {
            @Override
            public final String convert(Object o) {
                Long longValue = (Long) o;
                // getFuel, and with it its ErrorReportUtils call, runs once per set bit; only the
                // first call reads the config.
                return getFuel().get(String.valueOf(longValue));
            }
        }, ", ");
    }

    /**
     * Renders a mask as its set-bit values in brackets, joined with commas and no spaces. A mask
     * of 13 puts the pieces 1, 4 and 8 inside the brackets, and a mask of 0 passes an empty list
     * to the join.
     */
    public static String formatIdList(long id) {
        return String.format("[%s]", CollectionUtils.join(splitIntoPowersOfTwo(id), ","));
    }

    /**
     * Reads configSource.config directly instead of calling loadConfig, so it never triggers a
     * load and returns false before the first load. It returns true only when the config exists
     * and all ten listed collections are non-null and hold at least one entry; a single empty
     * collection is enough for false.
     */
    public final boolean isConfigComplete() {
        return configSource.config != null
                && configSource.config.valuesByType != null && !configSource.config.valuesByType.isEmpty()
                && configSource.config.groups != null && !configSource.config.groups.isEmpty()
                && configSource.config.colors != null && !configSource.config.colors.isEmpty()
                && configSource.config.otherOptionFilters != null && !configSource.config.otherOptionFilters.isEmpty()
                && configSource.config.driveFilters != null && !configSource.config.driveFilters.isEmpty()
                && configSource.config.gearBoxFilters != null && !configSource.config.gearBoxFilters.isEmpty()
                && configSource.config.stateFilters != null && !configSource.config.stateFilters.isEmpty()
                && configSource.config.bodyTypeFilters != null && !configSource.config.bodyTypeFilters.isEmpty()
                && configSource.config.diameterFilters != null && !configSource.config.diameterFilters.isEmpty()
                && configSource.config.colorsById != null && !configSource.config.colorsById.isEmpty();
    }

    /**
     * The rubric tree and its two title indexes are filled together by getTopRubrics. The title
     * maps are LinkedHashMaps, so iterating them follows the order in which getRubricTree adds the
     * nodes.
     */
    private ArrayList<CategoryNode> rubricTree;
    private LinkedHashMap<String, String> rubricTitles;
    /**
     * Keyed by top rubric id, then child id. Child ids repeat across parents ("trailers" sits
     * under both motors and commercial), so a child id is unique only within its parent's inner
     * map.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> rubricSubtitles;
    /**
     * Created empty on first access and not filled anywhere in this class; callers get the live
     * map, so entries they add persist for the lifetime of this dictionary.
     */
    private Map<String, String> extraOptions;
    /**
     * The remaining maps each cache one filter list, keyed by id string and valued by display
     * title, or by ColorItem for the two colour maps. A null field means not yet loaded. Once a
     * getter stores a non-null map it keeps it, even if configSource.config is later replaced.
     */
    private Map<String, ColorItem> colors;
    private Map<String, String> rudder;
    private Map<String, String> gearBoxRus;
    private Map<String, String> gearBoxForeign;
    private Map<String, String> driveMotorsRus;
    private Map<String, String> driveMotorsForeign;
    private Map<String, String> bodyTypeMotorsRus;
    private Map<String, String> bodyTypeMotorsForeign;
    private Map<String, String> statusMotorsRus;
    private Map<String, String> statusMotorsForeign;
    private Map<String, String> statusMotorsTrailers;
    private Map<String, String> statusCommercialBuses;
    private Map<String, String> statusCommercialTrucks;
    private Map<String, String> statusCommercialSmall;
    private Map<String, String> statusCommercialTrailers;
    private Map<String, String> statusCommercialSpecial;
    private Map<String, String> statusMotoBikes;
    private Map<String, String> statusMotoSnow;
    private Map<String, String> statusMotoQuadro;
    private Map<String, String> statusMotoScooter;
    private Map<String, String> statusPartsWheels;
    private Map<String, String> statusPartsTires;
    private Map<String, String> engineCapacity;
    private Map<String, String> fuel;
    private Map<String, String> engineType;
    private Map<String, String> optionsExterior;
    private Map<String, String> optionsInterior;
    private Map<String, String> optionsComfort;
    private Map<String, String> optionsMultimedia;
    private Map<String, String> optionsAntiThief;
    private Map<String, String> optionsSecurity;
    private Map<String, String> periodAdd;
    private Map<String, String> destiny;
    private Map<String, String> driveCommercialBuses;
    private Map<String, String> driveCommercialSmall;
    private Map<String, String> bodyTypeCommercialBuses;
    private Map<String, String> commercialEquipment;
    private Map<String, String> gearboxCommercialTrucks;
    private Map<String, String> gearboxCommercialBuses;
    private Map<String, String> driveCommercialTrucks;
    private Map<String, String> bodyTypeCommercialTrucks;
    private Map<String, String> cabinType;
    private Map<String, String> truckEquipment;
    private Map<String, String> gearboxCommercialSmall;
    private Map<String, String> bodyTypeCommercialSmall;
    private Map<String, String> holeDiameter;
    private Map<String, String> sortie;
    private Map<String, String> count;
    private Map<String, ColorItem> partsColors;
    private Map<String, String> seasonality;
    private Map<String, String> spikes;
    private Map<String, String> diameterPartsTires;
    private Map<String, String> width;
    private Map<String, String> height;
    private Map<String, String> periodSearch;
    private Map<String, String> periodProlong;
    private Map<String, String> smallEquipment;
    private Map<String, String> bodyTypeCommercialTrailers;
    private Map<String, String> trailerEquipment;
    private Map<String, String> bodyTypeCommercialSpecial;
    private Map<String, String> bodyTypeMotoBikes;
    private Map<String, String> bodyTypeMotoSnow;
    private Map<String, String> bodyTypeMotoQuadro;
    private Map<String, String> bodyTypeMotoScooter;
    private Map<String, String> motoBikesEquipment;
    private Map<String, String> motoSnowEquipment;
    private Map<String, String> motoQuadroEquipment;
    private Map<String, String> motoScooterEquipment;
    private Map<String, String> statusWaterHydros;
    private Map<String, String> statusWaterYachts;
    private Map<String, String> statusWaterBoats;
    private Map<String, String> type;
    private Map<String, String> waterEquipment;
    private Map<String, String> yachtEquipment;
    /**
     * Fixed titles for four of the six top rubrics, built in code rather than read from the
     * config.
     */
    private Map<String, String> topLevelTitles;
    private Map<String, String> gearStatus;
    private Map<String, String> gearSpecies;
    private Map<String, String> partsType;
    private Map<String, String> material;
    private Map<String, String> diameterPartsWheels;
    private Map<String, String> wheelWidth;
    private Map<String, String> holeCount;

    /**
     * getTopRubrics must run before anything reads rubricTitles or rubricSubtitles directly, as
     * getSubrubricTitle does, and calling it here ensures both are populated. The other two calls
     * only create in-memory maps, so construction never touches the file cache.
     */
    public CatalogDictionary() {
        getTopRubrics();
        getExtraOptions();
        getTopLevelTitles();
    }

    /**
     * Passed with the looked-up id to every per-id report call. This class never assigns it, so it
     * stays 0 unless a caller sets it.
     */
    public long timestamp;
    public Map<String, KeyValue> rubricObjects;
    /**
     * Moderation statuses by id; filled from the catalog on first use by the adverts list.
     */
    public Map<String, KeyValue> moderateStatuses;

    /**
     * Each dictionary owns its own ConfigSource, so all getters of one instance share the parsed
     * catalog, but separate instances do not.
     */
    public ConfigSource configSource = new ConfigSource();

    /**
     * Holds the parsed filter catalog and loads it on demand. The private constructor means only
     * the enclosing CatalogDictionary creates one, while the public config field can still be read
     * or replaced from outside.
     */
    public static final class ConfigSource {
        /**
         * Null until loadConfig runs; isConfigComplete reads it directly instead of loading it.
         */
        public FilterCatalog config;

        private ConfigSource() {}

        /**
         * Loads at most once: after config becomes non-null, from either a successful parse or the
         * fallback, later calls return it without touching the file cache. The cache entry is
         * keyed by App.getConfigId parsed as a long. Its text is parsed as a JSONObject and handed
         * to DictionaryParser, whose dictionaries field becomes the config. A config id that is
         * not a number raises NumberFormatException, which is not among the caught types, so it
         * reaches the caller with config still null.
         */
        public final FilterCatalog loadConfig(){
            if (config == null) {
                try {
                    DictionaryParser parser = new DictionaryParser();
                    parser.parse(new JSONObject(App.getFileCache().readEntry(Long.parseLong(App.getConfigId()))));
                    config = parser.dictionaries;
                    // Sent only after a successful read; reaching this branch means the in-memory
                    // config was absent and has been rebuilt from the cache.
                    Analytics.getInstance().send(new AnalyticsEvent("Config are lost after app starts, but recovered"));
                } catch (IOException | JSONException e) {
                    // On an IOException or JSONException the catalog becomes an empty
                    // FilterCatalog, so the getters receive whatever that empty object yields
                    // instead of an exception. Because config is then non-null, no retry happens
                    // for the life of this ConfigSource.
                    config = new FilterCatalog();
                    Analytics.getInstance().send(new AnalyticsEvent("Config are lost after app starts"));
                }
            }
            return config;
        }
    }

    /**
     * Builds the fixed two-level rubric hierarchy in display order. Each call creates fresh nodes,
     * and getTopRubrics caches the result, so the tree is built once per dictionary.
     */
    private ArrayList<CategoryNode> getRubricTree() {
        ArrayList<CategoryNode> tree = new ArrayList<>();
        ArrayList<CategoryNode> items = new ArrayList<CategoryNode>();
        items.add(new CategoryNode("rus", "Отечественные авто", null, null));
        items.add(new CategoryNode("foreign", "Иномарки", null, null));
        items.add(new CategoryNode("trailers", "Прицепы", null, null));
        // For every parent with children, the third argument is one of that parent's own child
        // ids: "rus" for motors, and "tires" for parts even though wheels is listed first.
        tree.add(new CategoryNode("motors", "Легковые автомобили", "rus", items));

        items = new ArrayList<CategoryNode>();
        items.add(new CategoryNode("buses", "Автобусы", null, null));
        items.add(new CategoryNode("trucks", "Грузовые автомобили", null, null));
        items.add(new CategoryNode("small", "Малый коммерческий транспорт", null, null));
        items.add(new CategoryNode("trailers", "Грузовые прицепы и полуприцепы", null, null));
        items.add(new CategoryNode("special", "Спецтехника", null, null));
        tree.add(new CategoryNode("commercial","Коммерческий транспорт", "buses", items));

        items = new ArrayList<CategoryNode>();
        items.add(new CategoryNode("bikes", "Мотоциклы и мопеды", null, null));
        items.add(new CategoryNode("quadro", "Квадроциклы", null, null));
        items.add(new CategoryNode("scooter", "Скутеры", null, null));
        items.add(new CategoryNode("snow", "Снегоходы", null, null));
        tree.add(new CategoryNode("moto", "Мототехника", "bikes", items));

        items = new ArrayList<CategoryNode>();
        items.add(new CategoryNode("hydros", "Гидроциклы", null, null));
        items.add(new CategoryNode("yachts", "Катера и яхты", null, null));
        items.add(new CategoryNode("boats", "Лодки", null, null));
        tree.add(new CategoryNode("water", "Водный транспорт", "hydros", items));

        // Auto parts is the only top rubric built without a child list.
        tree.add(new CategoryNode("gears", "Автозапчасти", null, null));

        items = new ArrayList<CategoryNode>();
        items.add(new CategoryNode("wheels", "Диски", null, null));
        items.add(new CategoryNode("tires", "Шины", null, null));
        tree.add(new CategoryNode("parts", "Шины и диски", "tires", items));

        return tree;
    }

    /**
     * The first call builds the tree and then both title maps. rubricTree must be assigned before
     * getRubricTitles and getRubricSubtitles run, because both call back into getTopRubrics; with
     * the field still null they would recurse without end.
     */
    public final ArrayList<CategoryNode> getTopRubrics() {
        if (rubricTree == null) {
            rubricTree = getRubricTree();
            rubricTitles = getRubricTitles();
            rubricSubtitles = getRubricSubtitles();
        }
        return rubricTree;
    }

    /**
     * Maps each top rubric id to its name in tree order. The returned map is the cached instance,
     * so changes made by a caller affect later title lookups and getSubrubricTitle's validation.
     */
    public final LinkedHashMap<String, String> getRubricTitles() {
        if (rubricTitles == null) {
            rubricTitles = toTitleMap(getTopRubrics());
        }
        return rubricTitles;
    }

    /**
     * Builds one inner title map per top rubric from that node's children, keeping tree order at
     * both levels.
     */
    public final LinkedHashMap<String, LinkedHashMap<String, String>> getRubricSubtitles() {
        if (rubricSubtitles == null) {
            rubricSubtitles = new LinkedHashMap<>();
            for (CategoryNode top : getTopRubrics()) {
                LinkedHashMap<String, String> subtitles = toTitleMap(top.getChildren());
                rubricSubtitles.put(top.id, subtitles);
            }
        }
        return rubricSubtitles;
    }

    /**
     * A later node whose id is already present overwrites the earlier title, while LinkedHashMap
     * keeps the key in its original position.
     */
    private static LinkedHashMap<String, String> toTitleMap(List<CategoryNode> nodes) {
        LinkedHashMap<String, String> titles = new LinkedHashMap<>();
        for (CategoryNode node : nodes) {
            titles.put(node.id, node.name);
        }
        return titles;
    }

    public final Map<String, String> getExtraOptions() {
        if (extraOptions == null) {
            extraOptions = new LinkedHashMap<>();
        }
        return extraOptions;
    }

    /**
     * Colours come straight from the catalog's colors field rather than from getAttributes. If
     * that field is null the cache stays null and the next call reads the catalog again; the
     * report call runs on every access, not only on the first load.
     */
    public final Map<String, ColorItem> getColors() {
        if (colors == null) {
            colors = configSource.loadConfig().colors;
        }
        ErrorReportUtils.reportEmptyMap("Colors", colors);
        return colors;
    }

    /**
     * Looks up one ColorItem by id and returns it after the report call; an absent id yields null.
     */
    public final ColorItem getColor(String id) {
        ColorItem color = getColors().get(id);
        ErrorReportUtils.reportEmptyItem("Colors", id, color, timestamp, "0");
        return color;
    }

    /**
     * Attribute-backed getters like this one pass a name to FilterCatalog.getAttributes, whereas
     * the rubric-specific getters below pass a path such as "motors/rus".
     */
    public final Map<String, String> getRudder() {
        if (rudder == null) {
            rudder = configSource.loadConfig().getAttributes("Rudder");
        }
        ErrorReportUtils.reportEmptyMap("Rudder", rudder);
        return rudder;
    }

    /**
     * Returns the title for one id, or null when the id is absent. The id, the result, timestamp
     * and a fixed marker string go to ErrorReportUtils.reportEmptyString before the value is
     * returned unchanged; the marker varies between lookups ("-1" here, "0" or "0.0" elsewhere).
     */
    public final String getRudderTitle(String id) {
        String short_title = getRudder().get(id);
        ErrorReportUtils.reportEmptyString("Rudder", id, short_title, timestamp, "-1");
        return short_title;
    }

    /**
     * Rubric-path getters pass the same "top/child" strings that getRubricTree ids form. Each path
     * has its own cache field, so motors/rus and motors/foreign are loaded and cached separately.
     */
    public final Map<String, String> getGearBoxRus() {
        if (gearBoxRus == null) {
            gearBoxRus = configSource.loadConfig().getGearBoxOptions("motors/rus");
        }
        ErrorReportUtils.reportEmptyMap("GearBoxRus", gearBoxRus);
        return gearBoxRus;
    }

    public final Map<String, String> getGearBoxForeign() {
        if (gearBoxForeign == null) {
            gearBoxForeign = configSource.loadConfig().getGearBoxOptions("motors/foreign");
        }
        ErrorReportUtils.reportEmptyMap("GearBoxForeign", gearBoxForeign);
        return gearBoxForeign;
    }

    public final Map<String, String> getDriveMotorsRus() {
        if (driveMotorsRus == null) {
            driveMotorsRus = configSource.loadConfig().getDriveOptions("motors/rus");
        }
        ErrorReportUtils.reportEmptyMap("DriveMotorsRus", driveMotorsRus);
        return driveMotorsRus;
    }

    public final Map<String, String> getDriveMotorsForeign() {
        if (driveMotorsForeign == null) {
            driveMotorsForeign = configSource.loadConfig().getDriveOptions("motors/foreign");
        }
        ErrorReportUtils.reportEmptyMap("DriveMotorsForeign", driveMotorsForeign);
        return driveMotorsForeign;
    }

    public final Map<String, String> getBodyTypeMotorsRus() {
        if (bodyTypeMotorsRus == null) {
            bodyTypeMotorsRus = configSource.loadConfig().getBodyTypeOptions("motors/rus");
        }
        ErrorReportUtils.reportEmptyMap("BodyTypeMotorsRus", bodyTypeMotorsRus);
        return bodyTypeMotorsRus;
    }

    public final Map<String, String> getBodyTypeMotorsForeign() {
        if (bodyTypeMotorsForeign == null) {
            bodyTypeMotorsForeign = configSource.loadConfig().getBodyTypeOptions("motors/foreign");
        }
        ErrorReportUtils.reportEmptyMap("BodyTypeMotorsForeign", bodyTypeMotorsForeign);
        return bodyTypeMotorsForeign;
    }

    /**
     * There are state lists for every child rubric and for gears; getStatusTitle chooses among
     * them.
     */
    public final Map<String, String> getStatusMotorsRus() {
        if (statusMotorsRus == null) {
            statusMotorsRus = configSource.loadConfig().getStateOptions("motors/rus");
        }
        ErrorReportUtils.reportEmptyMap("StatusMotorsRus", statusMotorsRus);
        return statusMotorsRus;
    }

    public final Map<String, String> getStatusMotorsForeign() {
        if (statusMotorsForeign == null) {
            statusMotorsForeign = configSource.loadConfig().getStateOptions("motors/foreign");
        }
        ErrorReportUtils.reportEmptyMap("StatusMotorsForeign", statusMotorsForeign);
        return statusMotorsForeign;
    }

    public final Map<String, String> getStatusMotorsTrailers() {
        if (statusMotorsTrailers == null) {
            statusMotorsTrailers = configSource.loadConfig().getStateOptions("motors/trailers");
        }
        ErrorReportUtils.reportEmptyMap("StatusMotorsTrailers", statusMotorsTrailers);
        return statusMotorsTrailers;
    }

    public final Map<String, String> getStatusCommercialBuses() {
        if (statusCommercialBuses == null) {
            statusCommercialBuses = configSource.loadConfig().getStateOptions("commercial/buses");
        }
        ErrorReportUtils.reportEmptyMap("StatusCommercialBuses", statusCommercialBuses);
        return statusCommercialBuses;
    }

    public final Map<String, String> getStatusCommercialTrucks() {
        if (statusCommercialTrucks == null) {
            statusCommercialTrucks = configSource.loadConfig().getStateOptions("commercial/trucks");
        }
        ErrorReportUtils.reportEmptyMap("StatusCommercialTrucks", statusCommercialTrucks);
        return statusCommercialTrucks;
    }

    public final Map<String, String> getStatusCommercialSmall() {
        if (statusCommercialSmall == null) {
            statusCommercialSmall = configSource.loadConfig().getStateOptions("commercial/small");
        }
        ErrorReportUtils.reportEmptyMap("StatusCommercialSmall", statusCommercialSmall);
        return statusCommercialSmall;
    }

    public final Map<String, String> getStatusCommercialTrailers() {
        if (statusCommercialTrailers == null) {
            statusCommercialTrailers = configSource.loadConfig().getStateOptions("commercial/trailers");
        }
        ErrorReportUtils.reportEmptyMap("StatusCommercialTrailers", statusCommercialTrailers);
        return statusCommercialTrailers;
    }

    public final Map<String, String> getStatusCommercialSpecial() {
        if (statusCommercialSpecial == null) {
            statusCommercialSpecial = configSource.loadConfig().getStateOptions("commercial/special");
        }
        ErrorReportUtils.reportEmptyMap("StatusCommercialSpecial", statusCommercialSpecial);
        return statusCommercialSpecial;
    }

    public final Map<String, String> getStatusMotoBikes() {
        if (statusMotoBikes == null) {
            statusMotoBikes = configSource.loadConfig().getStateOptions("moto/bikes");
        }
        ErrorReportUtils.reportEmptyMap("StatusMotoBikes", statusMotoBikes);
        return statusMotoBikes;
    }

    public final Map<String, String> getStatusMotoSnow() {
        if (statusMotoSnow == null) {
            statusMotoSnow = configSource.loadConfig().getStateOptions("moto/snow");
        }
        ErrorReportUtils.reportEmptyMap("StatusMotoSnow", statusMotoSnow);
        return statusMotoSnow;
    }

    public final Map<String, String> getStatusMotoQuadro() {
        if (statusMotoQuadro == null) {
            statusMotoQuadro = configSource.loadConfig().getStateOptions("moto/quadro");
        }
        ErrorReportUtils.reportEmptyMap("StatusMotoQuadro", statusMotoQuadro);
        return statusMotoQuadro;
    }

    public final Map<String, String> getStatusMotoScooter() {
        if (statusMotoScooter == null) {
            statusMotoScooter = configSource.loadConfig().getStateOptions("moto/scooter");
        }
        ErrorReportUtils.reportEmptyMap("StatusMotoScooter", statusMotoScooter);
        return statusMotoScooter;
    }

    public final Map<String, String> getStatusPartsWheels() {
        if (statusPartsWheels == null) {
            statusPartsWheels = configSource.loadConfig().getStateOptions("parts/wheels");
        }
        ErrorReportUtils.reportEmptyMap("StatusPartsWheels", statusPartsWheels);
        return statusPartsWheels;
    }

    public final Map<String, String> getStatusPartsTires() {
        if (statusPartsTires == null) {
            statusPartsTires = configSource.loadConfig().getStateOptions("parts/tires");
        }
        ErrorReportUtils.reportEmptyMap("StatusPartsTires", statusPartsTires);
        return statusPartsTires;
    }

    public final Map<String, String> getEngineCapacity() {
        if (engineCapacity == null) {
            engineCapacity = configSource.loadConfig().getAttributes("EngineCapacity");
        }
        ErrorReportUtils.reportEmptyMap("EngineCapacity", engineCapacity);
        return engineCapacity;
    }

    public final String getEngineCapacityTitle(String id) {
        String title = getEngineCapacity().get(id);
        ErrorReportUtils.reportEmptyString("EngineCapacity", id, title, timestamp, "0.0");
        return title;
    }

    /**
     * describeOptions looks up keys that are decimal strings of single-bit values such as "1", "2"
     * or "4", so only entries with such keys can appear in its output.
     */
    public final Map<String, String> getFuel() {
        if (fuel == null) {
            fuel = configSource.loadConfig().getAttributes("Fuel");
        }
        ErrorReportUtils.reportEmptyMap("Fuel", fuel);
        return fuel;
    }

    public final Map<String, String> getEngineType() {
        if (engineType == null) {
            engineType = configSource.loadConfig().getAttributes("EngineType");
        }
        ErrorReportUtils.reportEmptyMap("EngineType", engineType);
        return engineType;
    }

    public final String getEngineTypeTitle(String id) {
        String title = getEngineType().get(id);
        ErrorReportUtils.reportEmptyString("EngineType", id, title, timestamp, "0");
        return title;
    }

    /**
     * The six options maps, exterior through security, are the default option groups that
     * getOptionsByRubric returns for car rubrics.
     */
    public final Map<String, String> getOptionsExterior() {
        if (optionsExterior == null) {
            optionsExterior = configSource.loadConfig().getAttributes("optionsExterior");
        }
        ErrorReportUtils.reportEmptyMap("optionsExterior", optionsExterior);
        return optionsExterior;
    }

    public final Map<String, String> getOptionsInterior() {
        if (optionsInterior == null) {
            optionsInterior = configSource.loadConfig().getAttributes("optionsInterior");
        }
        ErrorReportUtils.reportEmptyMap("optionsInterior", optionsInterior);
        return optionsInterior;
    }

    public final Map<String, String> getOptionsComfort() {
        if (optionsComfort == null) {
            optionsComfort = configSource.loadConfig().getAttributes("optionsComfort");
        }
        ErrorReportUtils.reportEmptyMap("optionsComfort", optionsComfort);
        return optionsComfort;
    }

    public final Map<String, String> getOptionsMultimedia() {
        if (optionsMultimedia == null) {
            optionsMultimedia = configSource.loadConfig().getAttributes("optionsMultimedia");
        }
        ErrorReportUtils.reportEmptyMap("optionsMultimedia", optionsMultimedia);
        return optionsMultimedia;
    }

    public final Map<String, String> getOptionsAntiThief() {
        if (optionsAntiThief == null) {
            optionsAntiThief = configSource.loadConfig().getAttributes("optionsAntiThief");
        }
        ErrorReportUtils.reportEmptyMap("optionsAntiThief", optionsAntiThief);
        return optionsAntiThief;
    }

    public final Map<String, String> getOptionsSecurity() {
        if (optionsSecurity == null) {
            optionsSecurity = configSource.loadConfig().getAttributes("optionsSecurity");
        }
        ErrorReportUtils.reportEmptyMap("optionsSecurity", optionsSecurity);
        return optionsSecurity;
    }

    /**
     * PeriodAdd, PeriodSearch and PeriodProlong are three separate attribute lists, each with its
     * own cache field.
     */
    public final Map<String, String> getPeriodAdd() {
        if (periodAdd == null) {
            periodAdd = configSource.loadConfig().getAttributes("PeriodAdd");
        }
        ErrorReportUtils.reportEmptyMap("PeriodAdd", periodAdd);
        return periodAdd;
    }

    public final Map<String, String> getDestiny() {
        if (destiny == null) {
            destiny = configSource.loadConfig().getAttributes("Destiny");
        }
        ErrorReportUtils.reportEmptyMap("Destiny", destiny);
        return destiny;
    }

    public final String getDestinyTitle(String id) {
        String short_title = getDestiny().get(id);
        ErrorReportUtils.reportEmptyString("Destiny", id, short_title, timestamp, "0");
        return short_title;
    }

    public final Map<String, String> getDriveCommercialBuses() {
        if (driveCommercialBuses == null) {
            driveCommercialBuses = configSource.loadConfig().getDriveOptions("commercial/buses");
        }
        ErrorReportUtils.reportEmptyMap("DriveCommercialBuses", driveCommercialBuses);
        return driveCommercialBuses;
    }

    public final Map<String, String> getDriveCommercialSmall() {
        if (driveCommercialSmall == null) {
            driveCommercialSmall = configSource.loadConfig().getDriveOptions("commercial/small");
        }
        ErrorReportUtils.reportEmptyMap("DriveCommercialSmall", driveCommercialSmall);
        return driveCommercialSmall;
    }

    public final Map<String, String> getBodyTypeCommercialBuses() {
        if (bodyTypeCommercialBuses == null) {
            bodyTypeCommercialBuses = configSource.loadConfig().getBodyTypeOptions("commercial/buses");
        }
        ErrorReportUtils.reportEmptyMap("BodyTypeCommercialBuses", bodyTypeCommercialBuses);
        return bodyTypeCommercialBuses;
    }

    /**
     * Although read from commercial/buses, this is the base equipment list for every commercial
     * sub rubric in getOptionsByRubric; small, trucks and trailers add their own lists on top of a
     * copy of it.
     */
    public final Map<String, String> getCommercialEquipment() {
        if (commercialEquipment == null) {
            commercialEquipment = configSource.loadConfig().getOtherOptions("commercial/buses");
        }
        ErrorReportUtils.reportEmptyMap("CommercialEquipment", commercialEquipment);
        return commercialEquipment;
    }

    public final Map<String, String> getGearboxCommercialTrucks() {
        if (gearboxCommercialTrucks == null) {
            gearboxCommercialTrucks = configSource.loadConfig().getGearBoxOptions("commercial/trucks");
        }
        ErrorReportUtils.reportEmptyMap("GearboxCommercialTrucks", gearboxCommercialTrucks);
        return gearboxCommercialTrucks;
    }

    public final Map<String, String> getGearboxCommercialBuses() {
        if (gearboxCommercialBuses == null) {
            gearboxCommercialBuses = configSource.loadConfig().getGearBoxOptions("commercial/buses");
        }
        ErrorReportUtils.reportEmptyMap("GearboxCommercialBuses", gearboxCommercialBuses);
        return gearboxCommercialBuses;
    }

    public final Map<String, String> getDriveCommercialTrucks() {
        if (driveCommercialTrucks == null) {
            driveCommercialTrucks = configSource.loadConfig().getDriveOptions("commercial/trucks");
        }
        ErrorReportUtils.reportEmptyMap("DriveCommercialTrucks", driveCommercialTrucks);
        return driveCommercialTrucks;
    }

    public final Map<String, String> getBodyTypeCommercialTrucks() {
        if (bodyTypeCommercialTrucks == null) {
            bodyTypeCommercialTrucks = configSource.loadConfig().getBodyTypeOptions("commercial/trucks");
        }
        ErrorReportUtils.reportEmptyMap("BodyTypeCommercialTrucks", bodyTypeCommercialTrucks);
        return bodyTypeCommercialTrucks;
    }

    public final Map<String, String> getCabinType() {
        if (cabinType == null) {
            cabinType = configSource.loadConfig().getAttributes("CabinType");
        }
        ErrorReportUtils.reportEmptyMap("CabinType", cabinType);
        return cabinType;
    }

    /**
     * getOptionsByRubric does not use this alone; it merges it into a copy of the commercial base
     * list for trucks.
     */
    public final Map<String, String> getTruckEquipment() {
        if (truckEquipment == null) {
            truckEquipment = configSource.loadConfig().getOtherOptions("commercial/trucks");
        }
        ErrorReportUtils.reportEmptyMap("TruckEquipment", truckEquipment);
        return truckEquipment;
    }

    public final Map<String, String> getGearboxCommercialSmall() {
        if (gearboxCommercialSmall == null) {
            gearboxCommercialSmall = configSource.loadConfig().getGearBoxOptions("commercial/small");
        }
        ErrorReportUtils.reportEmptyMap("GearboxCommercialSmall", gearboxCommercialSmall);
        return gearboxCommercialSmall;
    }

    public final Map<String, String> getBodyTypeCommercialSmall() {
        if (bodyTypeCommercialSmall == null) {
            bodyTypeCommercialSmall = configSource.loadConfig().getBodyTypeOptions("commercial/small");
        }
        ErrorReportUtils.reportEmptyMap("BodyTypeCommercialSmall", bodyTypeCommercialSmall);
        return bodyTypeCommercialSmall;
    }

    public final Map<String, String> getHoleDiameter() {
        if (holeDiameter == null) {
            holeDiameter = configSource.loadConfig().getAttributes("HoleDiameter");
        }
        ErrorReportUtils.reportEmptyMap("HoleDiameter", holeDiameter);
        return holeDiameter;
    }

    public final Map<String, String> getSortie() {
        if (sortie == null) {
            sortie = configSource.loadConfig().getAttributes("Sortie");
        }
        ErrorReportUtils.reportEmptyMap("Sortie", sortie);
        return sortie;
    }

    public final Map<String, String> getCount() {
        if (count == null) {
            count = configSource.loadConfig().getAttributes("Count");
        }
        ErrorReportUtils.reportEmptyMap("Count", count);
        return count;
    }

    /**
     * Parts colours come from the catalog's colorsById field, a separate map from the one
     * getColors returns.
     */
    public final Map<String, ColorItem> getPartsColors() {
        if (partsColors == null) {
            partsColors = configSource.loadConfig().colorsById;
        }
        ErrorReportUtils.reportEmptyMap("PartsColors", partsColors);
        return partsColors;
    }

    public final Map<String, String> getSeasonality() {
        if (seasonality == null) {
            seasonality = configSource.loadConfig().getAttributes("Seasonality");
        }
        ErrorReportUtils.reportEmptyMap("Seasonality", seasonality);
        return seasonality;
    }

    public final String getSeasonalityTitle(String id) {
        String title = getSeasonality().get(id);
        ErrorReportUtils.reportEmptyString("Seasonality", id, title, timestamp, "0");
        return title;
    }

    public final Map<String, String> getSpikes() {
        if (spikes == null) {
            spikes = configSource.loadConfig().getAttributes("Spikes");
        }
        ErrorReportUtils.reportEmptyMap("Spikes", spikes);
        return spikes;
    }

    /**
     * Tire and wheel diameters both go through getDiameterOptions by rubric path, giving separate
     * caches for parts/tires and parts/wheels.
     */
    public final Map<String, String> getDiameterPartsTires() {
        if (diameterPartsTires == null) {
            diameterPartsTires = configSource.loadConfig().getDiameterOptions("parts/tires");
        }
        ErrorReportUtils.reportEmptyMap("DiameterPartsTires", diameterPartsTires);
        return diameterPartsTires;
    }

    public final Map<String, String> getWidth() {
        if (width == null) {
            width = configSource.loadConfig().getAttributes("Width");
        }
        ErrorReportUtils.reportEmptyMap("Width", width);
        return width;
    }

    public final Map<String, String> getHeight() {
        if (height == null) {
            height = configSource.loadConfig().getAttributes("Height");
        }
        ErrorReportUtils.reportEmptyMap("Height", height);
        return height;
    }

    public final Map<String, String> getPeriodSearch() {
        if (periodSearch == null) {
            periodSearch = configSource.loadConfig().getAttributes("PeriodSearch");
        }
        ErrorReportUtils.reportEmptyMap("PeriodSearch", periodSearch);
        return periodSearch;
    }

    public final Map<String, String> getPeriodProlong() {
        if (periodProlong == null) {
            periodProlong = configSource.loadConfig().getAttributes("PeriodProlong");
        }
        ErrorReportUtils.reportEmptyMap("PeriodProlong", periodProlong);
        return periodProlong;
    }

    /**
     * Used only as an addition to the commercial base list for the small sub rubric.
     */
    public final Map<String, String> getSmallEquipment() {
        if (smallEquipment == null) {
            smallEquipment = configSource.loadConfig().getOtherOptions("commercial/small");
        }
        ErrorReportUtils.reportEmptyMap("SmallEquipment", smallEquipment);
        return smallEquipment;
    }

    public final Map<String, String> getBodyTypeCommercialTrailers() {
        if (bodyTypeCommercialTrailers == null) {
            bodyTypeCommercialTrailers = configSource.loadConfig().getBodyTypeOptions("commercial/trailers");
        }
        ErrorReportUtils.reportEmptyMap("BodyTypeCommercialTrailers", bodyTypeCommercialTrailers);
        return bodyTypeCommercialTrailers;
    }

    /**
     * Used only as an addition to the commercial base list for the trailers sub rubric.
     */
    public final Map<String, String> getTrailerEquipment() {
        if (trailerEquipment == null) {
            trailerEquipment = configSource.loadConfig().getOtherOptions("commercial/trailers");
        }
        ErrorReportUtils.reportEmptyMap("TrailerEquipment", trailerEquipment);
        return trailerEquipment;
    }

    public final Map<String, String> getBodyTypeCommercialSpecial() {
        if (bodyTypeCommercialSpecial == null) {
            bodyTypeCommercialSpecial = configSource.loadConfig().getBodyTypeOptions("commercial/special");
        }
        ErrorReportUtils.reportEmptyMap("BodyTypeCommercialSpecial", bodyTypeCommercialSpecial);
        return bodyTypeCommercialSpecial;
    }

    public final Map<String, String> getBodyTypeMotoBikes() {
        if (bodyTypeMotoBikes == null) {
            bodyTypeMotoBikes = configSource.loadConfig().getBodyTypeOptions("moto/bikes");
        }
        ErrorReportUtils.reportEmptyMap("BodyTypeMotoBikes", bodyTypeMotoBikes);
        return bodyTypeMotoBikes;
    }

    public final Map<String, String> getBodyTypeMotoSnow() {
        if (bodyTypeMotoSnow == null) {
            bodyTypeMotoSnow = configSource.loadConfig().getBodyTypeOptions("moto/snow");
        }
        ErrorReportUtils.reportEmptyMap("BodyTypeMotoSnow", bodyTypeMotoSnow);
        return bodyTypeMotoSnow;
    }

    public final Map<String, String> getBodyTypeMotoQuadro() {
        if (bodyTypeMotoQuadro == null) {
            bodyTypeMotoQuadro = configSource.loadConfig().getBodyTypeOptions("moto/quadro");
        }
        ErrorReportUtils.reportEmptyMap("BodyTypeMotoQuadro", bodyTypeMotoQuadro);
        return bodyTypeMotoQuadro;
    }

    public final Map<String, String> getBodyTypeMotoScooter() {
        if (bodyTypeMotoScooter == null) {
            bodyTypeMotoScooter = configSource.loadConfig().getBodyTypeOptions("moto/scooter");
        }
        ErrorReportUtils.reportEmptyMap("BodyTypeMotoScooter", bodyTypeMotoScooter);
        return bodyTypeMotoScooter;
    }

    /**
     * Each moto sub rubric has its own equipment list, which getOptionsByRubric uses as it is,
     * without merging.
     */
    public final Map<String, String> getMotoBikesEquipment() {
        if (motoBikesEquipment == null) {
            motoBikesEquipment = configSource.loadConfig().getOtherOptions("moto/bikes");
        }
        ErrorReportUtils.reportEmptyMap("MotoBikesEquipment", motoBikesEquipment);
        return motoBikesEquipment;
    }

    public final Map<String, String> getMotoSnowEquipment() {
        if (motoSnowEquipment == null) {
            motoSnowEquipment = configSource.loadConfig().getOtherOptions("moto/snow");
        }
        ErrorReportUtils.reportEmptyMap("MotoSnowEquipment", motoSnowEquipment);
        return motoSnowEquipment;
    }

    public final Map<String, String> getMotoQuadroEquipment() {
        if (motoQuadroEquipment == null) {
            motoQuadroEquipment = configSource.loadConfig().getOtherOptions("moto/quadro");
        }
        ErrorReportUtils.reportEmptyMap("MotoQuadroEquipment", motoQuadroEquipment);
        return motoQuadroEquipment;
    }

    public final Map<String, String> getMotoScooterEquipment() {
        if (motoScooterEquipment == null) {
            motoScooterEquipment = configSource.loadConfig().getOtherOptions("moto/scooter");
        }
        ErrorReportUtils.reportEmptyMap("MotoScooterEquipment", motoScooterEquipment);
        return motoScooterEquipment;
    }

    public final Map<String, String> getStatusWaterHydros() {
        if (statusWaterHydros == null) {
            statusWaterHydros = configSource.loadConfig().getStateOptions("water/hydros");
        }
        ErrorReportUtils.reportEmptyMap("StatusWaterHydros", statusWaterHydros);
        return statusWaterHydros;
    }

    public final Map<String, String> getStatusWaterYachts() {
        if (statusWaterYachts == null) {
            statusWaterYachts = configSource.loadConfig().getStateOptions("water/yachts");
        }
        ErrorReportUtils.reportEmptyMap("StatusWaterYachts", statusWaterYachts);
        return statusWaterYachts;
    }

    public final Map<String, String> getStatusWaterBoats() {
        if (statusWaterBoats == null) {
            statusWaterBoats = configSource.loadConfig().getStateOptions("water/boats");
        }
        ErrorReportUtils.reportEmptyMap("StatusWaterBoats", statusWaterBoats);
        return statusWaterBoats;
    }

    public final Map<String, String> getType() {
        if (type == null) {
            type = configSource.loadConfig().getAttributes("Type");
        }
        ErrorReportUtils.reportEmptyMap("Type", type);
        return type;
    }

    public final String getTypeTitle(String id) {
        String title = getType().get(id);
        ErrorReportUtils.reportEmptyString("Type", id, title, timestamp, "0");
        return title;
    }

    /**
     * Read from the water/hydros path, this is the base equipment list for every water sub rubric;
     * yachts get a merged copy that adds getYachtEquipment.
     */
    public final Map<String, String> getWaterEquipment() {
        if (waterEquipment == null) {
            waterEquipment = configSource.loadConfig().getOtherOptions("water/hydros");
        }
        ErrorReportUtils.reportEmptyMap("WaterEquipment", waterEquipment);
        return waterEquipment;
    }

    public final Map<String, String> getYachtEquipment() {
        if (yachtEquipment == null) {
            yachtEquipment = configSource.loadConfig().getOtherOptions("water/yachts");
        }
        ErrorReportUtils.reportEmptyMap("YachtEquipment", yachtEquipment);
        return yachtEquipment;
    }

    /**
     * Built on the first call and reused; gears and parts have no entry, so lookups for those ids
     * return null.
     */
    public final Map<String, String> getTopLevelTitles() {
        if (topLevelTitles == null) {
            topLevelTitles = new LinkedHashMap<>();
            topLevelTitles.put("motors", "Легковые автомобили");
            topLevelTitles.put("commercial", "Коммерческий транспорт");
            topLevelTitles.put("moto", "Мототехника");
            topLevelTitles.put("water", "Водный транспорт");
        }
        return topLevelTitles;
    }

    /**
     * Unlike getSubrubricTitle, this does no validation and has no fallback: an unknown sub
     * returns null, and an unknown top makes the outer get return null, so the chained get throws
     * NullPointerException.
     */
    public final String getRubricTitle(String top, String sub) {
        return getRubricSubtitles().get(top).get(sub);
    }

    /**
     * Returns option groups under fixed labels: "Options" and five "dubles_N_Options" entries
     * start as the six car lists, and then the switch replaces "Options" for moto, commercial and
     * water. Any other top rubric, motors included, keeps the car lists and ignores lvlRubrik. The
     * five dubles entries are never replaced, so moto, commercial and water results still carry
     * the car interior, comfort, multimedia, anti-theft and security lists.
     */
    public final Map<String, Map<String, String>> getOptionsByRubric(String topLvlRubrik, String lvlRubrik) {
        LinkedHashMap<String, Map<String, String>> optionsMap = new LinkedHashMap<>();
        optionsMap.put("Options", getOptionsExterior());
        optionsMap.put("dubles_1_Options", getOptionsInterior());
        optionsMap.put("dubles_2_Options", getOptionsComfort());
        optionsMap.put("dubles_3_Options", getOptionsMultimedia());
        optionsMap.put("dubles_4_Options", getOptionsAntiThief());
        optionsMap.put("dubles_5_Options", getOptionsSecurity());
        // Switching on a String throws NullPointerException when topLvlRubrik is null. An
        // unmatched moto sub rubric leaves the car exterior list under "Options".
        switch (topLvlRubrik) {
            case "moto":
                switch (lvlRubrik) {
                    case "bikes":
                        optionsMap.put("Options", getMotoBikesEquipment());
                        break;
                    case "snow":
                        optionsMap.put("Options", getMotoSnowEquipment());
                        break;
                    case "quadro":
                        optionsMap.put("Options", getMotoQuadroEquipment());
                        break;
                    case "scooter":
                        optionsMap.put("Options", getMotoScooterEquipment());
                        break;
                }
                break;
            // lvlRubrik must be non-null here because equals is called on it. At most one of the
            // three conditions can match, so the copy is made at most once.
            case "commercial":
                optionsMap.put("Options", getCommercialEquipment());

                if (lvlRubrik.equals("small")) {
                    // Copying before putAll keeps the cached commercialEquipment map unchanged;
                    // writing into it directly would leak small-vehicle entries into every later
                    // commercial lookup. Where both lists share a key, the small-vehicle title
                    // wins.
                    optionsMap.put("Options", new LinkedHashMap<>(optionsMap.get("Options")));
                    optionsMap.get("Options").putAll(getSmallEquipment());
                }

                if (lvlRubrik.equals("trucks")) {
                    optionsMap.put("Options", new LinkedHashMap<>(optionsMap.get("Options")));
                    optionsMap.get("Options").putAll(getTruckEquipment());
                }

                if (lvlRubrik.equals("trailers")) {
                    optionsMap.put("Options", new LinkedHashMap<>(optionsMap.get("Options")));
                    optionsMap.get("Options").putAll(getTrailerEquipment());
                }
                break;
            case "water":
                // Water starts from the hydros list for every water sub rubric, boats included.
                optionsMap.put("Options", getWaterEquipment());

                if (lvlRubrik.equals("yachts")) {
                    // Same copy-then-merge step as for commercial; it keeps yacht entries out of
                    // the cached hydros map.
                    optionsMap.put("Options", new LinkedHashMap<>(optionsMap.get("Options")));
                    optionsMap.get("Options").putAll(getYachtEquipment());
                }
                break;
        }
        return optionsMap;
    }

    /**
     * Sorts the given option ids into the groups from getOptionsByRubric and returns only groups
     * that matched at least one id. Group order follows the first id that hit each group, not the
     * order of the option map. Trace: ids [7, 3], where "7" is only in dubles_2_Options and "3"
     * only in Options, gives {dubles_2_Options: ["7"], Options: ["3"]}. Ids found in no group are
     * dropped, an id present in several groups is added to each, and a repeated id is listed
     * again.
     */
    public final LinkedHashMap<String, ArrayList<String>> getOptionIdsByGroup(List<Long> optionIds, String topLvlRubrik, String lvlRubrik) {
        LinkedHashMap<String, ArrayList<String>> group = new LinkedHashMap<>();
        // Built once per call; the maps inside are cached lists or merged copies, and nothing in
        // this method writes to them.
        Map<String, Map<String, String>> optionsMap = getOptionsByRubric(topLvlRubrik, lvlRubrik);

        // Every id is checked against all six groups, so the work grows with six times the number
        // of ids.
        for (Long optionId : optionIds) {

            for (Map.Entry<String, Map<String, String>> mapEntry : optionsMap.entrySet()) {
                // Ids are compared as decimal strings because the option maps are keyed by
                // strings; a null element in optionIds becomes the key "null".
                String optionIdStr = String.valueOf(optionId);

                if (mapEntry.getValue().containsKey(optionIdStr)) {
                    // Lists are created on the first match, so groups with no matching id never
                    // appear in the result.
                    if (!group.containsKey(mapEntry.getKey())) {
                        group.put(mapEntry.getKey(), new ArrayList<String>());
                    }

                    group.get(mapEntry.getKey()).add(optionIdStr);
                }
            }

        }

        return group;
    }

    /**
     * Gears have a single state list with no sub rubric, which is why getStatusTitle does not
     * check subSub for them.
     */
    public final Map<String, String> getGearStatus() {
        if (gearStatus == null) {
            gearStatus = configSource.loadConfig().getStateOptions("gears");
        }
        ErrorReportUtils.reportEmptyMap("GearStatus", gearStatus);
        return gearStatus;
    }

    /**
     * Read under the lowercase attribute name "species", unlike the capitalised names most
     * attribute getters use.
     */
    public final Map<String, String> getGearSpecies() {
        if (gearSpecies == null) {
            gearSpecies = configSource.loadConfig().getAttributes("species");
        }
        ErrorReportUtils.reportEmptyMap("GearSpecies", gearSpecies);
        return gearSpecies;
    }

    public final Map<String, String> getPartsType() {
        if (partsType == null) {
            partsType = configSource.loadConfig().getAttributes("PartsType");
        }
        ErrorReportUtils.reportEmptyMap("PartsType", partsType);
        return partsType;
    }

    public final String getPartsTypeTitle(String id) {
        String title = getPartsType().get(id);
        ErrorReportUtils.reportEmptyString("PartsType", id, title, timestamp, "0");
        return title;
    }

    public final Map<String, String> getMaterial() {
        if (material == null) {
            material = configSource.loadConfig().getAttributes("Material");
        }
        ErrorReportUtils.reportEmptyMap("Material", material);
        return material;
    }

    public final String getMaterialTitle(String id) {
        String title = getMaterial().get(id);
        ErrorReportUtils.reportEmptyString("Material", id, title, timestamp, "0");
        return title;
    }

    public final Map<String, String> getDiameterPartsWheels() {
        if (diameterPartsWheels == null) {
            diameterPartsWheels = configSource.loadConfig().getDiameterOptions("parts/wheels");
        }
        ErrorReportUtils.reportEmptyMap("DiameterPartsWheels", diameterPartsWheels);
        return diameterPartsWheels;
    }

    public final Map<String, String> getWheelWidth() {
        if (wheelWidth == null) {
            wheelWidth = configSource.loadConfig().getAttributes("WheelWidth");
        }
        ErrorReportUtils.reportEmptyMap("WheelWidth", wheelWidth);
        return wheelWidth;
    }

    public final Map<String, String> getHoleCount() {
        if (holeCount == null) {
            holeCount = configSource.loadConfig().getAttributes("HoleCount");
        }
        ErrorReportUtils.reportEmptyMap("HoleCount", holeCount);
        return holeCount;
    }

    /**
     * Picks the drive map from the top rubric in sub and the child in subSub, so ("5",
     * "commercial", "trucks") reads the truck drive list. Pairs without a drive list, such as moto
     * or commercial trailers, skip both lookup and report and return null, the same result as an
     * unknown id.
     */
    public final String getDriveTitle(String id, String sub, String subSub) {
        String short_title = null;
        if ("motors".equals(sub)) {
            if ("rus".equals(subSub)) {
                short_title = getDriveMotorsRus().get(id);
                ErrorReportUtils.reportEmptyString("DriveMotorsRus", id, short_title, timestamp, "-1");
            } else if ("foreign".equals(subSub)) {
                short_title = getDriveMotorsForeign().get(id);
                ErrorReportUtils.reportEmptyString("DriveMotorsForeign", id, short_title, timestamp, "-1");
            }
        } else if ("commercial".equals(sub)) {
            if ("trucks".equals(subSub)) {
                short_title = getDriveCommercialTrucks().get(id);
                ErrorReportUtils.reportEmptyString("DriveCommercialTrucks", id, short_title, timestamp, "-1");
            } else if ("buses".equals(subSub)) {
                short_title = getDriveCommercialBuses().get(id);
                ErrorReportUtils.reportEmptyString("DriveCommercialBuses", id, short_title, timestamp, "0");
            } else if ("small".equals(subSub)) {
                short_title = getDriveCommercialSmall().get(id);
                ErrorReportUtils.reportEmptyString("DriveCommercialSmall", id, short_title, timestamp, "0");
            }
        }
        return short_title;
    }

    /**
     * Same dispatch as getDriveTitle over the gearbox maps, covering motors rus and foreign and
     * commercial small, trucks and buses; any other pair returns null without a report.
     */
    public final String getGearboxTitle(String id, String sub, String subSub) {
        String short_title = null;
        if ("motors".equals(sub)) {
            if ("rus".equals(subSub)) {
                short_title = getGearBoxRus().get(id);
                ErrorReportUtils.reportEmptyString("GearBoxRus", id, short_title, timestamp, "-1");
            } else if ("foreign".equals(subSub)) {
                short_title = getGearBoxForeign().get(id);
                ErrorReportUtils.reportEmptyString("GearBoxForeign", id, short_title, timestamp, "-1");
            }
        } else if ("commercial".equals(sub)) {
            if ("small".equals(subSub)) {
                short_title = getGearboxCommercialSmall().get(id);
                ErrorReportUtils.reportEmptyString("GearboxCommercialSmall", id, short_title, timestamp, "-1");
            } else if ("trucks".equals(subSub)) {
                short_title = getGearboxCommercialTrucks().get(id);
                ErrorReportUtils.reportEmptyString("GearboxCommercialTrucks", id, short_title, timestamp, "-1");
            } else if ("buses".equals(subSub)) {
                short_title = getGearboxCommercialBuses().get(id);
                ErrorReportUtils.reportEmptyString("GearboxCommercialBuses", id, short_title, timestamp, "-1");
            }
        }
        return short_title;
    }

    /**
     * Body type lookups cover motors rus and foreign, all five commercial sub rubrics and all four
     * moto sub rubrics; water, gears, parts and unknown pairs return null without a report.
     */
    public final String getBodyTypeTitle(String id, String sub, String subSub) {
        String short_title = null;
        if ("motors".equals(sub)) {
            if ("rus".equals(subSub)) {
                short_title = getBodyTypeMotorsRus().get(id);
                ErrorReportUtils.reportEmptyString("BodyTypeMotorsRus", id, short_title, timestamp, "-1");
            } else if ("foreign".equals(subSub)) {
                short_title = getBodyTypeMotorsForeign().get(id);
                ErrorReportUtils.reportEmptyString("BodyTypeMotorsForeign", id, short_title, timestamp, "-1");
            }
        } else if ("commercial".equals(sub)) {
            if ("trucks".equals(subSub)) {
                short_title = getBodyTypeCommercialTrucks().get(id);
                ErrorReportUtils.reportEmptyString("BodyTypeCommercialTrucks", id, short_title, timestamp, "-1");
            } else if ("small".equals(subSub)) {
                short_title = getBodyTypeCommercialSmall().get(id);
                ErrorReportUtils.reportEmptyString("BodyTypeCommercialSmall", id, short_title, timestamp, "-1");
            } else if ("trailers".equals(subSub)) {
                short_title = getBodyTypeCommercialTrailers().get(id);
                ErrorReportUtils.reportEmptyString("BodyTypeCommercialTrailers", id, short_title, timestamp, "-1");
            } else if ("special".equals(subSub)) {
                short_title = getBodyTypeCommercialSpecial().get(id);
                ErrorReportUtils.reportEmptyString("BodyTypeCommercialSpecial", id, short_title, timestamp, "-1");
            } else if ("buses".equals(subSub)) {
                short_title = getBodyTypeCommercialBuses().get(id);
                ErrorReportUtils.reportEmptyString("BodyTypeCommercialBuses", id, short_title, timestamp, "-1");
            }
        } else if ("moto".equals(sub)) {
            if ("bikes".equals(subSub)) {
                short_title = getBodyTypeMotoBikes().get(id);
                ErrorReportUtils.reportEmptyString("BodyTypeMotoBikes", id, short_title, timestamp, "-1");
            } else if ("snow".equals(subSub)) {
                short_title = getBodyTypeMotoSnow().get(id);
                ErrorReportUtils.reportEmptyString("BodyTypeMotoSnow", id, short_title, timestamp, "-1");
            } else if ("quadro".equals(subSub)) {
                short_title = getBodyTypeMotoQuadro().get(id);
                ErrorReportUtils.reportEmptyString("BodyTypeMotoQuadro", id, short_title, timestamp, "-1");
            } else if ("scooter".equals(subSub)) {
                short_title = getBodyTypeMotoScooter().get(id);
                ErrorReportUtils.reportEmptyString("BodyTypeMotoScooter", id, short_title, timestamp, "-1");
            }
        }
        return short_title;
    }

    /**
     * Covers every child rubric in getRubricTree plus gears, for which subSub is not checked;
     * unmatched pairs return null without a report. Because each comparison is written as
     * "literal".equals, a null sub or subSub is treated as no match rather than throwing.
     */
    public final String getStatusTitle(String id, String sub, String subSub) {
        String short_title = null;
        if ("water".equals(sub)) {
            if ("hydros".equals(subSub)) {
                short_title = getStatusWaterHydros().get(id);
                ErrorReportUtils.reportEmptyString("StatusWaterHydros", id, short_title, timestamp, "-1");
            } else if ("yachts".equals(subSub)) {
                short_title = getStatusWaterYachts().get(id);
                ErrorReportUtils.reportEmptyString("StatusWaterYachts", id, short_title, timestamp, "-1");
            } else if ("boats".equals(subSub)) {
                short_title = getStatusWaterBoats().get(id);
                ErrorReportUtils.reportEmptyString("StatusWaterBoats", id, short_title, timestamp, "-1");
            }
        } else if ("gears".equals(sub)) {
            short_title = getGearStatus().get(id);
            ErrorReportUtils.reportEmptyString("GearStatus", id, short_title, timestamp, "-1");
        } else if ("motors".equals(sub)) {
            if ("rus".equals(subSub)) {
                short_title = getStatusMotorsRus().get(id);
                ErrorReportUtils.reportEmptyString("StatusMotorsRus", id, short_title, timestamp, "-1");
            } else if ("foreign".equals(subSub)) {
                short_title = getStatusMotorsForeign().get(id);
                ErrorReportUtils.reportEmptyString("StatusMotorsForeign", id, short_title, timestamp, "-1");
            } else if ("trailers".equals(subSub)) {
                short_title = getStatusMotorsTrailers().get(id);
                ErrorReportUtils.reportEmptyString("StatusMotorsTrailers", id, short_title, timestamp, "-1");
            }
        } else if ("commercial".equals(sub)) {
            if ("buses".equals(subSub)) {
                short_title = getStatusCommercialBuses().get(id);
                ErrorReportUtils.reportEmptyString("StatusCommercialBuses", id, short_title, timestamp, "-1");
            } else if ("trucks".equals(subSub)) {
                short_title = getStatusCommercialTrucks().get(id);
                ErrorReportUtils.reportEmptyString("StatusCommercialTrucks", id, short_title, timestamp, "-1");
            } else if ("small".equals(subSub)) {
                short_title = getStatusCommercialSmall().get(id);
                ErrorReportUtils.reportEmptyString("StatusCommercialSmall", id, short_title, timestamp, "-1");
            } else if ("trailers".equals(subSub)) {
                short_title = getStatusCommercialTrailers().get(id);
                ErrorReportUtils.reportEmptyString("StatusCommercialTrailers", id, short_title, timestamp, "-1");
            } else if ("special".equals(subSub)) {
                short_title = getStatusCommercialSpecial().get(id);
                ErrorReportUtils.reportEmptyString("StatusCommercialSpecial", id, short_title, timestamp, "-1");
            }
        } else if ("moto".equals(sub)) {
            if ("bikes".equals(subSub)) {
                short_title = getStatusMotoBikes().get(id);
                ErrorReportUtils.reportEmptyString("StatusMotoBikes", id, short_title, timestamp, "-1");
            } else if ("snow".equals(subSub)) {
                short_title = getStatusMotoSnow().get(id);
                ErrorReportUtils.reportEmptyString("StatusMotoSnow", id, short_title, timestamp, "-1");
            } else if ("quadro".equals(subSub)) {
                short_title = getStatusMotoQuadro().get(id);
                ErrorReportUtils.reportEmptyString("StatusMotoQuadro", id, short_title, timestamp, "-1");
            } else if ("scooter".equals(subSub)) {
                short_title = getStatusMotoScooter().get(id);
                ErrorReportUtils.reportEmptyString("StatusMotoScooter", id, short_title, timestamp, "-1");
            }
        } else if ("parts".equals(sub)) {
            if ("wheels".equals(subSub)) {
                short_title = getStatusPartsWheels().get(id);
                ErrorReportUtils.reportEmptyString("StatusPartsWheels", id, short_title, timestamp, "-1");
            } else if ("tires".equals(subSub)) {
                short_title = getStatusPartsTires().get(id);
                ErrorReportUtils.reportEmptyString("StatusPartsTires", id, short_title, timestamp, "-1");
            }
        }
        return short_title;
    }

    /**
     * Only water and parts have a type list: "water" reads the Type attribute map, PARTS_PATH the
     * PartsType map, and any other group returns null. Unlike the other dispatchers, group.equals
     * throws NullPointerException when group is null.
     */
    public final String getTypeTitleByGroup(String id, String group) {
        if (group.equals("water")) {
            return getTypeTitle(id);
        } else if (group.equals(PARTS_PATH)) {
            return getPartsTypeTitle(id);
        }

        return null;
    }

}
