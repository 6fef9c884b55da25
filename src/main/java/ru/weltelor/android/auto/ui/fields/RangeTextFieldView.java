/*
 * Field whose value is a map with "min" and "max" entries, shown in one text view whose colours
 * follow validity.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.view.TextViewUtils;

public abstract class RangeTextFieldView<K> extends FieldView<Map<String, K>> {

	protected TextView valueText;

	public RangeTextFieldView(Context context) {
		super(context);
		// Set after the FieldView constructor has run; both bounds start unset.
		value = new HashMap<>();
		value.put("min", null);
		value.put("max", null);
	}

	@Override
	public boolean isEmpty() {
		// Empty when the map is null or both bounds are null; a map missing either key reads as
		// null for that bound.
		return super.isEmpty() || ((value.get("min") == null) && (value.get("max") == null));
	}

	@Override
	protected void initControl() {
		valueText = new TextView(getContext());
		TextViewUtils.setTextAppearance(valueText, getContext(), R.style.field_row_value_text);
		valueText.setHint(R.string.sf_default_value);
		valueText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.basic_gray));
		controlContainer.addView(valueText);
	}

	@Override
	public void setValue(Map<String, K> object) {
		// A null map becomes an empty one, which counts as empty; the rest follows
		// FieldView.setValue in the same order.
		value = object != null ? object : new HashMap<String, K>(0);

		setShowInvalid(!isValid());
		refreshValue();
		notifyValueChanged();
	}

	@Override
	protected final void updateStarVisibility() {
		super.updateStarVisibility();

		if (valueText != null) {
			// Red only when the invalid flag is on and the field is still invalid.
			boolean valid = !isShowInvalid() || isValid();

			int hintColor = valid ? R.color.basic_gray : R.color.basic_red;
			int textColor = valid ? R.color.basic_blue : R.color.basic_red;

			valueText.setHintTextColor(ContextCompat.getColor(getContext(), hintColor));
			valueText.setTextColor(ContextCompat.getColor(getContext(), textColor));
		}
	}
}
