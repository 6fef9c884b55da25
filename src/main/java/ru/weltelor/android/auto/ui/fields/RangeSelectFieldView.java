/*
 * Selection field holding two keys in selectedMap, under "min" and "max", both over the same value
 * map. The min side doubles as the single selection inherited from SingleSelectFieldView, so
 * setSelected and getSelectedValue act on "min"; each change redraws and notifies.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class RangeSelectFieldView<K> extends SingleSelectFieldView<String, K>
		implements RangeSelectable<String, K> {

	protected Map<String, K> selectedMap = new HashMap<>();

	protected RangeSelectFieldView(Context context) {
		super(context);
		// Both bounds start unset.
		selectedMap.put("min", null);
		selectedMap.put("max", null);
	}

	@Override
	public final boolean isValid() {
		// An important field needs at least one bound set; a field that is not important is always
		// valid.
		return !getImportant() || (selectedMap != null && ((selectedMap.get("min") != null) || (selectedMap.get("max") != null)));
	}

	public Map<String, K> getSelectedMap() {
		return selectedMap;
	}

	public void setSelectedMap(Map<String, K> map) {
		// A null map becomes an empty one, so both bounds read as unset.
		selectedMap = map != null ? map : new HashMap<String, K>(0);
		refreshValue();
		notifyValueChanged();
	}

	public K getMaxSelected() {
		return selectedMap.get("max");
	}

	public String getMaxSelectedValue() {
		return getValueForKey("max");
	}

	public void setMaxSelected(K index) {
		putSelection(index, "max");
	}

	public K getSelected() {
		return selectedMap.get("min");
	}

	@Override
	public String getSelectedValue() {
			return getValueForKey("min");
	}

	@Override
	public void setSelected(K index) {
		putSelection(index, "min");
	}

	private String getValueForKey(String key) {
		if (selectedMap == null) {
			throw new IllegalStateException("Nothing selected");
		}

		// A bound whose key is not a key of values throws rather than returning null.
		if (!values.containsKey(selectedMap.get(key))) {
			throw new IllegalStateException("Can not associate key to value");
		}

		return values.get(selectedMap.get(key));
	}

	private void putSelection(K index, String key) {
		// Unlike SingleSelectFieldView.setSelected, any key is stored, even one absent from
		// values.
		selectedMap.put(key, index);
		refreshValue();
		notifyValueChanged();
	}

	public K getMinSelected() {
		return getSelected();
	}

	public String getMinSelectedValue() {
		return getSelectedValue();
	}

	public void setMinSelected(K index) {
		setSelected(index);
	}
}
