/*
 * Contract for looking up rubrics and their form-field descriptions by category, flag, level or
 * path, and for building rubric paths and blank form data.
 */
package ru.weltelor.android.auto.model.rubrics;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.weltelor.android.auto.model.objects.CategoryNode;
import ru.weltelor.android.auto.model.rubrics.info.RubricInfo;
import ru.weltelor.android.utils.library.forms.FormDataObject;

public interface RubricRepository {
    public FormDataObject toFormData();

    /**
     * Возвращает описания полей для категории
     * @return Описания полей или null
     */
    public LinkedHashMap<String, RubricInfo> getInfos(String catId, boolean showEmpty);

    /**
     * Level -1 means no level filter.
     */
    public LinkedHashMap<String, RubricInfo> getLevelInfos(String catId, boolean showEmpty, int level);

    /**
     * Level -1 means every description, unfiltered.
     */
    public LinkedHashMap<String, RubricInfo> getInfosByLevel(int level);

    /**
     * Reports whether descriptions exist for the flag, not for any particular category.
     */
    public boolean hasInfos(boolean showEmpty);

    public LinkedHashMap<String, String> getFields(String catId);

    /** Ищет рубрику по пути, разделённому "/" */
    public CategoryNode getRubricByPath(String path);

    public String getRubKey();
    public String getSubRubKey();

    /**
     * Joins the values under getRubKey and getSubRubKey with "/".
     */
    public String buildPath(Map<String, String> attributes);

}
