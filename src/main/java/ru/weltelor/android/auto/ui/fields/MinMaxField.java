/*
 * Range field whose value is a map with "min" and "max" entries, shown as one line of text. A tap
 * hands the field to dialogController.onFieldClicked, and createDialog supplies the dialog.
 * refreshValue picks a text format according to which ends are filled, and RangeBinder converts
 * the map.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.RangeBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;

public class MinMaxField extends RangeTextFieldView<String> implements View.OnClickListener {
    protected ValueBinder<Map<String, String>> binder;

    public MinMaxField(Context context) {
        super(context);
    }

    @Override
    public ValueBinder<Map<String, String>> getValueBinder() {
        if (binder == null) binder = new RangeBinder();
        return binder;
    }

    @Override
    public final void initControl() {
        super.initControl();

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dialogController.onFieldClicked(this);
    }

    /**
     * The value map must be non-null here, since both keys are read from it directly.
     */
    @Override
    protected final void refreshValue() {
        final Resources resources = getResources();
        final String minValue = value.get("min");
        final String maxValue = value.get("max");
        final boolean minEmpty = TextUtils.isEmpty(minValue);
        final boolean maxEmpty = TextUtils.isEmpty(maxValue);
        final boolean minMaxEqual = !minEmpty && !maxEmpty && minValue.equals(maxValue);

        final String text;
        // For example min "5" and max "5" give "5"; "5" and "9" give sf_min_max; only "5" gives
        // sf_from_min; only max "9" gives sf_to_max; neither gives empty text, so the hint shows.
        if (minMaxEqual) {
            text = minValue;
        } else if (!minEmpty && !maxEmpty) {
            text = resources.getString(R.string.sf_min_max,
                    minValue, maxValue);
        } else if (!minEmpty) {
            text = resources.getString(R.string.sf_from_min,
                    minValue);
        } else if (!maxEmpty) {
            text = resources.getString(R.string.sf_to_max,
                    maxValue);
        } else {
            text = "";
        }

        valueText.setText(text);
        refreshStar();
    }

    @Override
    public final boolean isEmpty() {
        // The base check runs first, and the keys are read only when it returns false; a map
        // holding only "min" is not empty.
        return super.isEmpty() || (isEmptyKey("max") && isEmptyKey("min"));
    }

    private boolean isEmptyKey(String key) {
        return TextUtils.isEmpty(value.get(key));
    }

    @Override
    public DialogFragment createDialog() {
        // Keeps the base dialog; NumberRangeField overrides this with a text min-max dialog.
        return super.createDialog();
    }
}
