/*
 * Gives a field its ValueBinder, used to format values for change listeners.
 */
package ru.weltelor.android.auto.ui.fields;

import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;

public interface ValueBindable<T> {
	ValueBinder<T> getValueBinder();
}
