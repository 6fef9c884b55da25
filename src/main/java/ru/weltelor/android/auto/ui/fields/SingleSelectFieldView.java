/*
 * Map field with at most one selected key, plus an optional neutral entry shown first in the
 * lists. setSelected accepts only keys present in values, and both getters throw while nothing is
 * selected.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;

import java.util.Map;

public abstract class SingleSelectFieldView<T, K> extends MapFieldView<T, K>
		implements SingleSelectable<T, K> {

	protected K selectedKey;
	protected T neutralValue;

	protected SingleSelectFieldView(Context context) {
		super(context);
	}

	@Override
	public boolean isValid() {
		// An important field needs at least one value and a selection; a field that is not
		// important is always valid.
		return !getImportant() || (values.size() > 0 && selectedKey != null);
	}

	public void setNeutralValue(T neutralValue) {
		this.neutralValue = neutralValue;
	}

	public void setSelected(K index) {
		// A null or unknown key clears the selection rather than being stored.
		if (index != null && values.containsKey(index)) {
			selectedKey = index;
		} else {
			selectedKey = null;
		}
		refreshValue();
		notifyValueChanged();
	}

	public K getSelected() {
		if (selectedKey == null) {
			throw new IllegalStateException("Nothing selected");
		}
		return selectedKey;
	}

	public T getSelectedValue() {
		if (selectedKey == null) {
			throw new IllegalStateException("Nothing selected");
		}

		if (!values.containsKey(selectedKey)) {
			throw new IllegalStateException("Can not associate key to value");
		}

		return values.get(selectedKey);
	}

	@Override
	public void setValues(Map<K, T> map) {
		super.setValues(map);

		// the neutral entry goes first with a null key
		if (neutralValue != null) {
			// The neutral entry exists only in the lists, not in values, and its null key keeps it
			// apart from real keys.
			valueList.add(0, neutralValue);
			keyList.add(0, null);
		}

		// A selected key missing from the new lists clears the selection.
		if (!keyList.contains(selectedKey)) {
			selectedKey = null;
		}

		refreshValue();
		notifyValueChanged();
	}
}
