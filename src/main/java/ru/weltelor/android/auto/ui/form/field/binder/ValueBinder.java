/*
 * Converts a field value to and from a string, and validates it.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

public interface ValueBinder<T> {
	public String format(T value);

	public T parse(String value);

	public boolean isValid(T value);
}
