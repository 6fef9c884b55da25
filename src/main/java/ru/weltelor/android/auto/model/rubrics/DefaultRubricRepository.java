/*
 * Builds the advert submission form of every rubric path as an ordered map from field name to
 * RubricInfo, where the last constructor argument is the step. For each path, loadRubrics stores
 * two forms through putInfos. A field is added only when the path flags (vehicle, car, motor) or
 * the rubric's attribute options call for it. Insertion order is the order in which fields appear
 * within a step.
 */
package ru.weltelor.android.auto.model.rubrics;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.model.rubrics.info.RubricInfo;

/**
 * Форма подачи объявления: пять шагов (уровни 0-4) для каждой конечной рубрики. Форма гостя
 * (showEmpty false) дополнительно спрашивает e-mail.
 */
public class DefaultRubricRepository extends BaseRubricRepository {

    @Override
    protected void loadRubrics() {
        // For each path the putInfos flag is the inverse of guest: true stores the signed-in form,
        // and false stores the guest form that includes Email.
        loadRubricTree(0);
        for (String path : PATHS) {
            putInfos(path, true, buildForm(path, false));
            putInfos(path, false, buildForm(path, true));
        }
    }

    private LinkedHashMap<String, RubricInfo> buildForm(String path, boolean guest) {
        // Example for "commercial/trailers": vehicle is true while car and motor are false. The
        // form has Brand, Model, Year, Capacity, AxisCount, Color, Exchange and equipment, but no
        // Mileage, EngineType or Modification.
        String top = CatalogDictionary.firstPathSegment(path);
        String sub = CatalogDictionary.secondPathSegment(path);
        boolean vehicle = !top.equals("parts") && !top.equals("gears");
        boolean car = path.equals("motors/rus") || path.equals("motors/foreign");
        // && binds tighter than ||, so motor is true for cars and for any commercial rubric other
        // than trailers.
        boolean motor = car || top.equals("commercial") && !sub.equals("trailers");
        LinkedHashMap<String, RubricInfo> form = new LinkedHashMap<>();

        // Шаг 0: раздел и подраздел (запчасти выбирают ещё и вид техники)
        if (top.equals("gears")) {
            // Only gears rubrics get a step 0 field, which putGearsRubric adds.
            putGearsRubric(form, true, null, 0);
        }

        // Шаг 1: описание
        if (top.equals("water")) {
            select(form, "Type", "Тип", true, preferences.getType());
        }
        if (!top.equals("parts")) {
            // Brand names Model and Modification in the seventh argument, and each of those names
            // its parent in the sixth, giving cars the chain Brand, Model, Modification.
            form.put("Brand", new RubricInfo(19, "Brand", "Марка", true, null, null,
                    list("Model", "Modification"), null, 1));
            if (top.equals("gears")) {
                // Gears take an optional kind 21 Model field with a plural label, plus a required
                // Name and an optional Species.
                form.put("Model", new RubricInfo(21, "Model", "Модели", false, null, list("Brand"), null, null, 1));
                form.put("Name", new RubricInfo(0, "Name", "Название", true, null, null, null, null, 1));
                select(form, "Species", "Вид", false, preferences.getGearSpecies());
            } else {
                form.put("Model", new RubricInfo(20, "Model", "Модель", true, null, list("Brand"),
                        list("Modification"), null, 1));
            }
        }
        if (car) {
            form.put("Modification", new RubricInfo(1, "Modification", "Модификация", false, "Не указана",
                    list("Model"), null, null, 1));
        }
        if (vehicle) {
            form.put("Year", new RubricInfo(8, "Year", "Год выпуска", true, null, null, null, null, 1));
        }
        // Mileage is asked of vehicles other than water, trailers and special machinery, and it is
        // required only for cars and moto rubrics.
        if (vehicle && !top.equals("water") && !sub.equals("trailers") && !sub.equals("special")) {
            number(form, "Mileage", "Пробег, км", car || top.equals("moto"));
        }
        if (sub.equals("special") || top.equals("water")) {
            // Special machinery and water craft report engine hours instead of mileage.
            number(form, "MotoHours", "Моточасы", false);
        }
        select(form, "BodyType", "Тип кузова", true, attributeOptions("BodyType", path));
        select(form, "Gearbox", "Коробка передач", true, attributeOptions("Gearbox", path));
        select(form, "Drive", "Привод", true, attributeOptions("Drive", path));
        if (motor) {
            select(form, "EngineType", "Тип двигателя", car, preferences.getEngineType());
        }
        // Offered for cars, buses, trucks and small commercial rubrics, but required only for
        // cars.
        if (car || sub.equals("buses") || sub.equals("trucks") || sub.equals("small")) {
            select(form, "EngineCapacity", "Объём двигателя, л", car, preferences.getEngineCapacity());
        }
        if (car || top.equals("water")) {
            number(form, "EnginePower", "Мощность двигателя, л.с.", false);
        }
        if (car) {
            form.put("Fuel", new RubricInfo(4, "Fuel", "Топливо", false, null, null, null, preferences.getFuel(), 1));
            select(form, "Rudder", "Руль", true, preferences.getRudder());
        }
        // This reads as trucks, or small, or a commercial trailers rubric, so trailers under any
        // other top segment get no Capacity.
        if (sub.equals("trucks") || sub.equals("small") || top.equals("commercial") && sub.equals("trailers")) {
            number(form, "Capacity", "Грузоподъёмность, кг", false);
        }
        if (sub.equals("buses")) {
            number(form, "Seats", "Число мест", false);
        }
        if (sub.equals("trucks")) {
            select(form, "CabinType", "Тип кабины", false, preferences.getCabinType());
        }
        if (sub.equals("trucks") || top.equals("commercial") && sub.equals("trailers")) {
            number(form, "AxisCount", "Число осей", false);
        }
        if (top.equals("moto")) {
            number(form, "Displacement", "Объём двигателя, куб. см", false);
        }
        if (sub.equals("tires")) {
            select(form, "Seasonality", "Сезонность", true, preferences.getSeasonality());
            select(form, "Spikes", "Шипы", false, preferences.getSpikes());
            select(form, "Width", "Ширина профиля", true, preferences.getWidth());
            select(form, "Height", "Высота профиля", true, preferences.getHeight());
            select(form, "Diameter", "Диаметр", true, preferences.getDiameterPartsTires());
        }
        if (sub.equals("wheels")) {
            select(form, "Type", "Тип", true, preferences.getPartsType());
            select(form, "Material", "Материал", false, preferences.getMaterial());
            select(form, "Diameter", "Диаметр", true, preferences.getDiameterPartsWheels());
            select(form, "WheelWidth", "Ширина обода", false, preferences.getWheelWidth());
            select(form, "HoleCount", "Число отверстий", false, preferences.getHoleCount());
            select(form, "HoleDiameter", "Диаметр расположения отверстий", false, preferences.getHoleDiameter());
            select(form, "Sortie", "Вылет", false, preferences.getSortie());
        }
        if (top.equals("parts")) {
            select(form, "Count", "Количество", false, preferences.getCount());
        }
        // Required whenever the rubric defines status options; when it defines none, select adds
        // nothing.
        select(form, "Status", "Состояние", true, attributeOptions("Status", path));
        if (vehicle && !top.equals("water")) {
            form.put("Color", new RubricInfo(9, "Color", "Цвет", false, null, null, null, null, 1));
        }
        if (car) {
            number(form, "NumOfOwners", "Число владельцев", false);
            form.put("VIN", new RubricInfo(0, "VIN", "VIN", false, null, null, null, null, 1));
        }

        // Шаг 2: фотографии и описание
        form.put("Photo", new RubricInfo(10, "Photo", "Фотографии", false, null, null, null, null, 2));
        // Details is the only required field of step 2; photos are optional.
        form.put("Details", new RubricInfo(5, "Details", "Описание", true, null, null, null, null, 2));

        // Шаг 3: цена и комплектация
        form.put("Price", new RubricInfo(15, "Price", "Цена, руб.", true, null, null, null, null, 3));
        form.put("Chaffer", new RubricInfo(3, "Chaffer", "Торг уместен", false, null, null, null, null, 3));
        if (vehicle) {
            form.put("Exchange", new RubricInfo(3, "Exchange", "Возможен обмен", false, null, null, null, null, 3));
            // Only vehicles get equipment. Expander names every group key as a dependent and each
            // group field names Expander as its parent, so the groups follow the expander in the
            // map's key order.
            Map<String, Map<String, String>> groups = preferences.getOptionsByRubric(top, sub);
            form.put("Expander", new RubricInfo(18, "Expander", "Комплектация", false, null, null,
                    list(groups.keySet().toArray(new String[0])), null, 3));
            for (Map.Entry<String, Map<String, String>> group : groups.entrySet()) {
                form.put(group.getKey(), new RubricInfo(4, group.getKey(), optionsTitle(group.getKey(), top), false,
                        null, list("Expander"), null, group.getValue(), 3));
            }
        }

        // Шаг 4: контакты и срок размещения
        form.put("CityCode", new RubricInfo(11, "CityCode", "Город", true, null, null, null, null, 4));
        form.put("Contacts", new RubricInfo(0, "Contacts", "Контактное лицо", false, null, null, null, null, 4));
        form.put("Phone", new RubricInfo(6, "Phone", "Телефоны", true, null, null, null, null, 4));
        // Only the guest form gets a required Email, placed between Phone and the period header.
        if (guest) {
            form.put("Email", new RubricInfo(7, "Email", "E-mail", true, null, null, null, null, 4));
        }
        form.put("Period_header", new RubricInfo(2, "Period_header", "Срок размещения", false, null, null, null, null, 4));
        form.put("Period", new RubricInfo(1, "Period", "Срок", true, null, null, null, preferences.getPeriodAdd(), 4));
        form.put("rules", new RubricInfo(17, "rules", "Правила размещения объявлений", false, null, null, null, null, 4));
        form.put("action_button", new RubricInfo(16, "action_button", "Разместить объявление", false, null, null, null, null, 4));
        return form;
    }

    /**
     * A select of step 1; no field where the rubric has no such attribute.
     */
    private static void select(LinkedHashMap<String, RubricInfo> form, String name, String label, boolean required,
                               Map<String, String> options) {
        // Example: required Gearbox gets no empty label, so a value must be picked, while optional
        // Spikes gets "Не указано" as its empty choice.
        if (options != null) {
            form.put(name, new RubricInfo(1, name, label, required, required ? null : "Не указано", null, null,
                    options, 1));
        }
    }

    private static void number(LinkedHashMap<String, RubricInfo> form, String name, String label, boolean required) {
        // Number fields share kind 15 with Price and always sit on step 1.
        form.put(name, new RubricInfo(15, name, label, required, null, null, null, null, 1));
    }

    static String optionsTitle(String group, String top) {
        // Example: any group key other than the five listed maps to "Экстерьер" when top is
        // "motors" and to "Оснащение" for any other rubric, such as "water".
        switch (group) {
            case "dubles_1_Options": return "Интерьер";
            case "dubles_2_Options": return "Комфорт";
            case "dubles_3_Options": return "Мультимедиа";
            case "dubles_4_Options": return "Противоугонные системы";
            case "dubles_5_Options": return "Безопасность";
            default: return top.equals("motors") ? "Экстерьер" : "Оснащение";
        }
    }
}
