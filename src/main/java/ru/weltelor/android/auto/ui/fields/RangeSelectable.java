/*
 * Marker for single-select fields that also hold a min and a max.
 */
package ru.weltelor.android.auto.ui.fields;

public interface RangeSelectable<T, K> extends SingleSelectable<T, K> {
}
