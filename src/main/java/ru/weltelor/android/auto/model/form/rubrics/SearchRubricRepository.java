/*
 * Builds the filter form of a rubric path as an insertion-ordered map from search parameter name
 * to RubricInfo, with every field on step 0. Flags derived from the path's two segments decide
 * which filters exist, and subclasses call buildSearch from loadRubrics. Select filters are left
 * out when their options map is null, while range and flag filters are always added for a matching
 * rubric.
 */
package ru.weltelor.android.auto.model.form.rubrics;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.model.rubrics.BaseRubricRepository;
import ru.weltelor.android.auto.model.rubrics.info.RubricInfo;

/**
 * Форма поиска: фильтры каждой конечной рубрики на одном экране. FormController узнаёт форму
 * поиска по этому типу.
 */
public abstract class SearchRubricRepository extends BaseRubricRepository {

    /**
     * Filters of one rubric path; the keys are the search parameters that Params sends.
     */
    protected final LinkedHashMap<String, RubricInfo> buildSearch(String path) {
        // Example: for "parts/tires" top is parts, so vehicle and car are false. The form gets
        // Price, the four tire filters, Status if the rubric has statuses, then photo, city and
        // Period, with no Brand, Year, Mileage or Exchange.
        String top = CatalogDictionary.firstPathSegment(path);
        String sub = CatalogDictionary.secondPathSegment(path);
        // Parts and gears do not count as vehicles, so they get no Year, Mileage, New or Exchange
        // filters.
        boolean vehicle = !top.equals("parts") && !top.equals("gears");
        // Only the two passenger car paths count as cars; they alone get engine type, capacity,
        // fuel, rudder and owner filters.
        boolean car = path.equals("motors/rus") || path.equals("motors/foreign");
        LinkedHashMap<String, RubricInfo> form = new LinkedHashMap<>();

        if (top.equals("gears")) {
            putGearsRubric(form, false, "Любой", 0);
        }
        if (top.equals("water")) {
            select(form, "Type", "Тип", preferences.getType());
        }
        if (!top.equals("parts")) {
            // Brand names Models in the seventh argument and Models names Brand in the sixth,
            // which links the two fields both ways.
            form.put("Brand", new RubricInfo(19, "Brand", "Марка", false, null, null, list("Models"), null, 0));
            form.put("Models", new RubricInfo(21, "Models", "Модели", false, null, list("Brand"), null, null, 0));
        }
        range(form, 14, "Price", "Цена, руб.", null);
        if (vehicle) {
            range(form, 13, "Year", "Год выпуска", null);
        }
        // Water, trailers and special machinery are vehicles that get neither Mileage nor the New
        // flag.
        if (vehicle && !top.equals("water") && !sub.equals("trailers") && !sub.equals("special")) {
            range(form, 14, "Mileage", "Пробег, км", null);
            form.put("New", new RubricInfo(3, "New", "Только новые", false, null, null, null, null, 0));
        }
        select(form, "BodyType", "Тип кузова", attributeOptions("BodyType", path));
        select(form, "Gearbox", "Коробка передач", attributeOptions("Gearbox", path));
        select(form, "Drive", "Привод", attributeOptions("Drive", path));
        if (car) {
            select(form, "EngineType", "Тип двигателя", preferences.getEngineType());
            range(form, 13, "EngineCapacity", "Объём двигателя, л", preferences.getEngineCapacity());
            form.put("Fuel", new RubricInfo(4, "Fuel", "Топливо", false, null, null, null, preferences.getFuel(), 0));
            select(form, "Rudder", "Руль", preferences.getRudder());
        }
        if (car || top.equals("water")) {
            range(form, 14, "EnginePower", "Мощность двигателя, л.с.", null);
        }
        if (sub.equals("buses")) {
            range(form, 14, "Seats", "Число мест", null);
        }
        if (top.equals("moto")) {
            range(form, 14, "Displacement", "Объём двигателя, куб. см", null);
        }
        if (sub.equals("tires")) {
            select(form, "Seasonality", "Сезонность", preferences.getSeasonality());
            range(form, 13, "Width", "Ширина профиля", preferences.getWidth());
            range(form, 13, "Height", "Высота профиля", preferences.getHeight());
            range(form, 13, "Diameter", "Диаметр", preferences.getDiameterPartsTires());
        }
        if (sub.equals("wheels")) {
            // Water and wheels both use the key Type but never meet in one form, because a path
            // has a single top segment. If two branches ever put the same key, the LinkedHashMap
            // keeps the first position and the later value.
            select(form, "Type", "Тип", preferences.getPartsType());
            select(form, "Material", "Материал", preferences.getMaterial());
            range(form, 13, "Diameter", "Диаметр", preferences.getDiameterPartsWheels());
            range(form, 13, "HoleCount", "Число отверстий", preferences.getHoleCount());
            range(form, 13, "HoleDiameter", "Диаметр расположения отверстий", preferences.getHoleDiameter());
            select(form, "Sortie", "Вылет", preferences.getSortie());
        }
        Map<String, String> statuses = attributeOptions("Status", path);
        // Status becomes a kind 4 field here, not a select, and only when the rubric defines
        // status options.
        if (statuses != null) {
            form.put("Status", new RubricInfo(4, "Status", "Состояние", false, null, null, null, statuses, 0));
        }
        if (car) {
            form.put("NumOfOwners", new RubricInfo(15, "NumOfOwners", "Число владельцев не более", false, null,
                    null, null, null, 0));
        }
        if (vehicle) {
            form.put("Exchange", new RubricInfo(3, "Exchange", "Возможен обмен", false, null, null, null, null, 0));
        }
        // Photo, city and period close every search form, whatever the path.
        form.put("opt_Photo", new RubricInfo(3, "opt_Photo", "Только с фото", false, null, null, null, null, 0));
        form.put("CityCode", new RubricInfo(11, "CityCode", "Город", false, null, null, null, null, 0));
        select(form, "Period", "Период", preferences.getPeriodSearch());
        return form;
    }

    private static void select(LinkedHashMap<String, RubricInfo> form, String name, String label,
                               Map<String, String> options) {
        // A null options map means the rubric has no such attribute, so no field is added; "Любой"
        // is passed as the empty-choice label.
        if (options != null) {
            form.put(name, new RubricInfo(1, name, label, false, "Любой", null, null, options, 0));
        }
    }

    /**
     * Kind 14 is a pair of number inputs, kind 13 a pair of selects from options.
     */
    private static void range(LinkedHashMap<String, RubricInfo> form, int kind, String name, String label,
                              Map<String, String> options) {
        // Unlike select, range always adds the field; options stay null for the kind 14 number
        // pairs.
        form.put(name, new RubricInfo(kind, name, label, false, null, null, null, options, 0));
    }
}
