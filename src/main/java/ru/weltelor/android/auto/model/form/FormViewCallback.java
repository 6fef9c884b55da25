/*
 * Lists the callbacks a form view receives: field and validity changes, loaded model options with
 * a brand validity flag, enabled state, hiding and refresh.
 */
package ru.weltelor.android.auto.model.form;

import java.util.ArrayList;

public interface FormViewCallback {
    void onFieldChanged(String alias, boolean changedByUser);

    void onValidChanged(boolean isValid);

    void onOptionsLoaded(boolean brandsValid, ArrayList<String> models);

    void onEnabledChanged(boolean isAvailable);

    void onHide();

    void onRefresh();
}
