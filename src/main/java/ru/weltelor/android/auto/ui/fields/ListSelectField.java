/*
 * Multi-choice field over a list of string options that shows the chosen items as comma-separated
 * text. A tap hands the field to dialogController.onFieldClicked, and createDialog builds the
 * multi-choice dialog from the options and the current selection. The selection is kept as
 * selectedIndexes and reported through StringListBinder rather than the usual value binder, which
 * returns null. refreshValue also disables and greys the field until its dependencies are
 * resolved.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.StringListBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;
import ru.weltelor.android.auto.ui.fragments.dialogs.MultiChoiceDialogFragment;

public final class ListSelectField extends MultiSelectFieldView<String, String> implements View.OnClickListener {
    protected ValueBinder<ArrayList<String>> binder;

    public ListSelectField(final Context context) {
        super(context);
    }

    @Override
    public final ValueBinder<String> getValueBinder() {
        // No single-value binder; the selection is serialized by getSelectedIndexesBinder instead.
        return null;
    }

    public final ValueBinder<ArrayList<String>> getSelectedIndexesBinder() {
        if (binder == null) binder = new StringListBinder();
        return binder;
    }

    @Override
    public final void initControl() {
        super.initControl();

        setOnClickListener(this);
    }

    @Override
    public final void onClick(final View v) {
        dialogController.onFieldClicked(this);
    }

    @Override
    protected final void refreshValue() {
        final ArrayList<String> selected = getSelectedValues();
        final StringBuilder valueBuilder = new StringBuilder();
        for (final String value : selected) {
            // The separator goes before every item except the first; for example "Red" then "Blue"
            // gives "Red, Blue".
            valueBuilder.append(valueBuilder.length() > 0 ? ", " : "").append(value);
        }
        valueText.setText(valueBuilder.toString());
        // When dependsResolved is false, the row is disabled and the label, text and hint switch
        // to the inactive color.
        setEnabled(dependsResolved);
        labelView.setTextColor(ContextCompat.getColor(getContext(), dependsResolved ? android.R.color.black : R.color.text_inactive_color));
        valueText.setTextColor(ContextCompat.getColor(getContext(), dependsResolved ? R.color.basic_blue : R.color.text_inactive_color));
        valueText.setHintTextColor(ContextCompat.getColor(getContext(), dependsResolved ? R.color.basic_gray : R.color.text_inactive_color));
        refreshStar();
    }

    @Override
    protected final void notifyValueChanged() {
        // An empty selection is reported as null rather than as an empty formatted list.
        final String changedValue = isEmpty() ? null : getSelectedIndexesBinder().format(selectedIndexes);
        if (valueChangedListener != null) {
            valueChangedListener.onValueChanged(this.getName(), changedValue);
        }
    }

    @Override
    public final DialogFragment createDialog() {
        return MultiChoiceDialogFragment.newInstance(name, label, values, selectedIndexes, important);
    }
}
