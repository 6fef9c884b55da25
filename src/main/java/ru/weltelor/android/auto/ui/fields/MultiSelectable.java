/*
 * Marker for map-backed fields that allow several selected keys.
 */
package ru.weltelor.android.auto.ui.fields;

public interface MultiSelectable<T, K> extends MapSelectable<T, K> {
}
