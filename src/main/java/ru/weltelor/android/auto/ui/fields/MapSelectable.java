/*
 * Marker for value-bindable fields whose value comes from a keyed map.
 */
package ru.weltelor.android.auto.ui.fields;

public interface MapSelectable<T, K> extends ValueBindable<T> {
}
