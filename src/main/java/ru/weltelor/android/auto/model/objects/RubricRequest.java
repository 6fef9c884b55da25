/*
 * Copies the rubric and subrubric codes from RubricParams together with their display titles.
 */
package ru.weltelor.android.auto.model.objects;

import ru.weltelor.android.auto.api.auto.param.RubricParams;

/**
 * Параметры для навигации к списку объявлений.
 */
public class RubricRequest {
    private String rubric = "";
    private String subrubric = "";
    private String rubricTitle = "";
    private String subrubricTitle = "";

    public RubricRequest() {
    }

    /**
     * The title parameters arrive in subrubric-then-rubric order, the reverse of the field order,
     * so swapping the arguments at a call site mislabels both.
     */
    public RubricRequest(RubricParams params, String subRubricTitle, String rubricTitle) {
        rubric = params.rubric;
        subrubric = params.subrubric;
        this.rubricTitle = rubricTitle;
        subrubricTitle = subRubricTitle;
    }
}
