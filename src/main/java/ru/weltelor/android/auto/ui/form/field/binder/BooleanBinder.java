/*
 * Maps Boolean form values to "1", "0" or null and back.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

/**
 * A set flag is stored as "1"; an unset one (null) is not stored.
 */
public final class BooleanBinder extends BaseValueBinder<Boolean> {

	@Override
	public String format(Boolean value) {
		return value == null ? null : value ? "1" : "0";
	}

	@Override
	public Boolean parse(String value) {
		// Any string other than "1", such as "0" or "true", parses to false.
		return value == null ? null : "1".equals(value);
	}
}
