/*
 * Default checks for binders: a string or a typed value is valid when it is non-null.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

public abstract class BaseValueBinder<T> implements ValueBinder<T> {
	public boolean isValidString(String value) {
		return value != null;
	}

	@Override
	public boolean isValid(T value) {
		return value != null;
	}
}
