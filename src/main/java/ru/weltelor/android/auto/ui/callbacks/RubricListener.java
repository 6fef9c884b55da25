/*
 * Navigation callbacks: open a search with rubric, search and description parameters plus flags,
 * open one rubric item by id and position, or scroll to an element.
 */
package ru.weltelor.android.auto.ui.callbacks;

import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;

public interface RubricListener {

    void openSearch(RubricParams rubricParams, Params searchParams, DescParams descParams, int flags);

    void openRubricItem(RubricParams rubricParams, long id, int position);

    void scrollTo(int elId);
}
