/*
 * Range field chosen from a drop-down list. values maps option ids to display texts, and
 * selectedMap holds the chosen ids under "min" and "max". A tap hands the field to
 * dialogController.onFieldClicked, and createDialog builds the spinner dialog from the options,
 * the neutral value and both ids. setValues replaces the options and drops chosen ids that are no
 * longer among them. refreshValue turns the ids into text, and notifyValueChanged reports
 * selectedMap formatted by RangeBinder.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.RangeBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;
import ru.weltelor.android.auto.ui.fragments.dialogs.MinMaxSpinnerDialogFragment;

/**
 * выпадающий минимум - максимум
 */
public final class SelectRangeField extends RangeSelectFieldView<String> implements
        View.OnClickListener {
    protected ValueBinder<Map<String, String>> binder;

    public SelectRangeField(Context context) {
        super(context);
    }

    @Override
    public final ValueBinder<String> getValueBinder() {
        // Neither this nor getSelectedBinder is used for the selection; it goes through
        // getSelectedMinMaxBinder.
        return null;
    }

    public final ValueBinder<String> getSelectedBinder() {
        return null;
    }

    public final ValueBinder<Map<String, String>> getSelectedMinMaxBinder() {
        if (binder == null) binder = new RangeBinder();
        return binder;
    }

    @Override
    protected final void initControl() {
        super.initControl();

        setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        dialogController.onFieldClicked(this);
    }

    @Override
    protected final void refreshValue() {
        final Resources resources = getResources();
        final String fromId = selectedMap.get("min");
        final String toId = selectedMap.get("max");
        // An end counts as empty when no id is stored or the id maps to no text; for example a
        // "min" of "7", with values lacking "7", is treated as unset.
        final boolean fromEmpty = TextUtils.isEmpty(fromId) || TextUtils.isEmpty(values.get(fromId));
        final boolean toEmpty = TextUtils.isEmpty(toId) || TextUtils.isEmpty(values.get(toId));
        final boolean fromEqual = !fromEmpty && !toEmpty && fromId.equals(toId);

        final String text;
        // The same id at both ends prints that single option's text; otherwise the four cases
        // match the text range field.
        if (fromEqual) {
            text = values.get(fromId);
        } else if (!fromEmpty && !toEmpty) {
            text = resources.getString(R.string.sf_min_max, values.get(fromId),
                    values.get(toId));
        } else if (!fromEmpty) {
            text = resources.getString(R.string.sf_from_min,
                    values.get(fromId));
        } else if (!toEmpty) {
            text = resources.getString(R.string.sf_to_max,
                    values.get(toId));
        } else {
            text = "";
        }
        valueText.setText(text);
        refreshStar();
    }

    @Override
    protected final void notifyValueChanged() {
        if (valueChangedListener != null) {
            // Sent on every call, even when both ends are unset, in which case the formatted empty
            // map is passed.
            valueChangedListener.onValueChanged(getName(), getSelectedMinMaxBinder().format(selectedMap));
        }
    }

    /**
     * Returns true when no id is stored for the key, so the negated calls in setValues mean an id
     * is present.
     */
    private boolean getValueForKey(String key) {
        return TextUtils.isEmpty(selectedMap.get(key));
    }

    @Override
    public final void setValues(final Map<String, String> values) {
        this.values = values;
        // Both lists are rebuilt in the map's iteration order, so each position in keyList matches
        // the same position in valueList.
        valueList = new ArrayList<>(this.values.values());
        keyList = new ArrayList<>(this.values.keySet());

        // проверяем наобходимость удаления ранее выбранного,
        // если из записи выпадающего списка исчезли ранее выбранный элемент
        if (!getValueForKey("max")
                && !keyList.contains(selectedMap.get("max"))) {
            selectedMap.remove("max");
        }

        if (!getValueForKey("min")
                && !keyList.contains(selectedMap.get("min"))) {
            selectedMap.remove("min");
        }

        // Redraws and notifies so the display and listeners see any dropped end; for example a
        // chosen "max" id missing from the new options is removed and reported as unset.
        refreshValue();
        notifyValueChanged();
    }

    @Override
    public final DialogFragment createDialog() {
        return MinMaxSpinnerDialogFragment.newInstance(name, label, neutralValue, values, selectedMap.get("min"),
                selectedMap.get("max"), important);
    }
}
