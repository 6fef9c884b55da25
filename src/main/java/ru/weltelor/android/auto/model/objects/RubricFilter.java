/*
 * Groups a list of ids and a label with a privately held RubricParams, all set through the
 * constructor.
 */
package ru.weltelor.android.auto.model.objects;

import java.util.List;

import ru.weltelor.android.auto.api.auto.param.RubricParams;

public class RubricFilter {
    public List<Long> ids;
    public String label = "";
    private RubricParams rubric;

    public RubricFilter(List<Long> ids, RubricParams rubric, String label) {
        this.ids = ids;
        this.rubric = rubric;
        this.label = label;
    }
}
