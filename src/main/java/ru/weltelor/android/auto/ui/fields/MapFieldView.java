/*
 * Field whose value is picked from a key-to-value map and shown in one text view. setValues keeps
 * the map and copies its values and keys into two parallel lists in the map's iteration order;
 * subclasses add selection on top of this.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.view.TextViewUtils;

public abstract class MapFieldView<T, K> extends FieldView<T> implements MapSelectable<T, K> {

	protected TextView valueText;
	/**
	 * The default map keeps insertion order; setValues replaces it with the caller's map, and the
	 * lists copy whatever order that map has.
	 */
	protected Map<K, T> values = new LinkedHashMap<>(0);
	protected ArrayList<T> valueList = new ArrayList<>(0);
	protected ArrayList<K> keyList = new ArrayList<>(0);

	protected MapFieldView(Context context) {
		super(context);
	}

	@Override
	protected void initControl() {
		valueText = new TextView(getContext());
		TextViewUtils.setTextAppearance(valueText, getContext(), R.style.field_row_value_text);
		valueText.setHint(R.string.sf_default_value);
		valueText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.basic_gray));
		controlContainer.addView(valueText);
	}

	public void setValues(Map<K, T> map) {
		values = map;
		// Both lists are copies taken now, so later changes to map do not reach them.
		valueList = new ArrayList<>(values.values());
		keyList = new ArrayList<>(values.keySet());
	}

	public Map<K, T> getValues() {
		return values;
	}

	@Override
	protected final void updateStarVisibility() {
		super.updateStarVisibility();

		if (valueText != null) {
			// Red is used only when the invalid flag is set and the field is still invalid;
			// otherwise the hint is gray and the text blue.
			boolean valid = !isShowInvalid() || isValid();

			int hintColor = valid ? R.color.basic_gray : R.color.basic_red;
			int textColor = valid ? R.color.basic_blue : R.color.basic_red;

			valueText.setHintTextColor(ContextCompat.getColor(getContext(), hintColor));
			valueText.setTextColor(ContextCompat.getColor(getContext(), textColor));
		}
	}
}
