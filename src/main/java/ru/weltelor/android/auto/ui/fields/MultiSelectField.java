/*
 * Multi-choice field whose value is an insertion-ordered map from option key to display text. The
 * row shows the display texts joined with commas. A tap sends the chosen keys to the controller's
 * onOptionsLoaded. The hint turns red when invalid marking is on and the field fails validation.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.OrderedMapBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;
import ru.weltelor.android.utils.library.CollectionUtils;
import ru.weltelor.android.utils.library.view.ViewUtils;

public final class MultiSelectField extends FieldView<LinkedHashMap<String, String>> implements View.OnClickListener {
    protected TextView valueText;

    protected OrderedMapBinder binder;

    public MultiSelectField(Context context) {
        super(context);
        // Starts with an empty map, so the field begins empty rather than null.
        value = new LinkedHashMap<String, String>();
    }

    @Override
    public final ValueBinder<LinkedHashMap<String, String>> getValueBinder() {
        if (binder == null) binder = new OrderedMapBinder();
        return binder;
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
        // Texts follow insertion order; for example {"1":"Red","2":"Blue"} shows "Red, Blue".
        final String resultText = value != null ? CollectionUtils.join(value.values(), ", ") : "";
        valueText.setText(resultText);
        refreshStar();
    }

    @Override
    protected final void updateStarVisibility() {
        super.updateStarVisibility();

        if (valueText != null) {
            int hintColor;
            // Red only when invalid marking is on and validation fails; otherwise gray.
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
        return value == null || value.size() == 0;
    }

    @Override
    public final void onClick(View view) {
        // Passes the selected keys in map order, or null when nothing is chosen, along with the
        // importance flag. The keys go in a new ArrayList rather than the map's live key set.
        controller.onOptionsLoaded(important, isEmpty() ? null : new ArrayList<>(value.keySet()));
    }
}
