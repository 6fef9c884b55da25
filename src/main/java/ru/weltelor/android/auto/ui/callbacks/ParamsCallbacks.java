/*
 * Callbacks for opening a list item at a position, either with rubric, search and description
 * parameters or by its numeric id.
 */
package ru.weltelor.android.auto.ui.callbacks;

import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;

public interface ParamsCallbacks {

    void openItemWithParams(int position, RubricParams mRubric, Params mParams, DescParams descParams);

    void openItem(int position, long id);

}
