/*
 * Rubric repository with no showEmpty=false descriptions, whose forms always start with Period "0"
 * and end with an edit button instead of the period fields.
 */
package ru.weltelor.android.auto.model.rubrics;

import ru.weltelor.android.auto.model.rubrics.info.RubricInfo;
import ru.weltelor.android.utils.library.forms.FormDataObject;

public final class PeriodRubricRepository extends DefaultRubricRepository {
    @Override
    public final FormDataObject toFormData() {
        // The value is removed before being put back, so Period is always "0".
        final FormDataObject ret = super.toFormData();
        ret.removeValue("Period");

        ret.putValue("Period", "0");
        return ret;
    }

    public PeriodRubricRepository() {
        // Drops the false map, so getInfos(…, false) returns null and hasInfos(false) returns
        // false.
        infosByFlag.remove(false);
        for(String key : infosByFlag.get(true).keySet()) {
            // action_button is removed before being re-put, so it moves to the end of each
            // LinkedHashMap.
            infosByFlag.get(true).get(key).remove("Period_header");
            infosByFlag.get(true).get(key).remove("Period");
            infosByFlag.get(true).get(key).remove("action_button");
            infosByFlag.get(true).get(key).put("action_button", new RubricInfo(16, "action_button", "Редактировать объявление", false, null, null, null, null, 4));
        }
    }
}
