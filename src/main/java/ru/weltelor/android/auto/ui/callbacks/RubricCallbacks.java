/*
 * A single callback that opens a rubric from its parameters.
 */
package ru.weltelor.android.auto.ui.callbacks;

import ru.weltelor.android.auto.api.auto.param.RubricParams;

public interface RubricCallbacks {
    void openRubric(RubricParams rubric);
}
