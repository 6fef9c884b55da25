/*
 * Map field holding a list of selected keys; it is empty when no key is selected, and replacing
 * the values drops selections whose keys are gone.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

public abstract class MultiSelectFieldView<T, K> extends MapFieldView<T, K>
		implements MultiSelectable<T, K> {

	protected ArrayList<K> selectedIndexes = new ArrayList<>(0);

	protected MultiSelectFieldView(Context context) {
		super(context);
	}

	@Override
	public final boolean isEmpty() {
		// Ignores value: the field is empty only when no key is selected.
		return selectedIndexes.size() == 0;
	}

	public ArrayList<K> getSelectedIndexes() {
		return selectedIndexes;
	}

	public ArrayList<T> getSelectedValues() {
		ArrayList<T> result = new ArrayList<>(0);
		for (K i: selectedIndexes) {
			// A key missing from values adds null to the result.
			result.add(values.get(i));
		}

		return result;
	}

	public void setSelectedByIndexes(ArrayList<K> indexes) {
		// A null list becomes an empty one; a non-null list is kept as given, not copied.
		selectedIndexes = indexes != null ? indexes : new ArrayList<K>(0);
		refreshValue();
		notifyValueChanged();
	}

	@Override
	public void setValues(Map<K, T> map) {
		super.setValues(map);

		// keep only the selections that still exist in the new values
		ArrayList<K> newIndexes = new ArrayList<>(0);
		// For example, selections [2, 5] with new keys {1, 2, 3} leave [2].
		for (K i: selectedIndexes) {
			if (map.containsKey(i)) {
				newIndexes.add(i);
			}
		}

		selectedIndexes = newIndexes;
		refreshValue();
		notifyValueChanged();
	}
}
