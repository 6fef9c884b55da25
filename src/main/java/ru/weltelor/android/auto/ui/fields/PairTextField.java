/*
 * Base for fields whose value is a pair of strings, where only the second string is displayed and
 * decides emptiness. initControl adds the text view and makes the row clickable, but leaves what a
 * tap does to subclasses through onClick. refreshValue shows the second string.
 * updateStarVisibility turns the hint red when invalid marking is on and the field fails
 * validation.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.PairBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;
import ru.weltelor.android.utils.library.view.ViewUtils;

public abstract class PairTextField extends FieldView<Pair<String, String>> implements
        View.OnClickListener {
    private PairBinder binder;

    protected TextView valueText;

    public PairTextField(Context context) {
        super(context);
    }

    @Override
    protected final void initControl() {
        valueText = new TextView(getContext());
        ViewUtils.setTextAppearance(valueText, getContext(), R.style.field_row_value_text);
        valueText.setHint(R.string.sf_default_value);
        valueText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.basic_gray));

        controlContainer.addView(valueText);
        setOnClickListener(this);
    }

    @Override
    protected final void refreshValue() {
        // A null pair gives empty text, which lets the hint show; the first element is never
        // displayed.
        valueText.setText(value != null ? value.second : "");
        refreshStar();
    }

    @Override
    protected final void updateStarVisibility() {
        super.updateStarVisibility();

        // The text view is created in initControl; before that, only the base update runs.
        if (valueText != null) {
            int hintColor;
            if (!isShowInvalid() || isValid()) {
                hintColor = R.color.basic_gray;
            } else {
                hintColor = R.color.basic_red;
            }
            valueText.setHintTextColor(ContextCompat.getColor(getContext(), hintColor));
        }
    }

    @Override
    public final boolean isEmpty() {
        // Empty when the pair, or its second element, is null or "", whatever the first element
        // holds.
        return value == null || TextUtils.isEmpty(value.second);
    }

    @Override
    public ValueBinder<Pair<String, String>> getValueBinder() {
        if (binder == null) binder = new PairBinder();
        return binder;
    }
}
