/*
 * Marker for map-backed fields that select at most one key.
 */
package ru.weltelor.android.auto.ui.fields;

public interface SingleSelectable<T, K> extends MapSelectable<T, K> {
}
