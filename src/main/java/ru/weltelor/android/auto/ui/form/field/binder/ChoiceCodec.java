/*
 * Identity conversion for String fields: format and parse return the input unchanged, null
 * included.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

/**
 * Text and choice values are stored as they are: the text itself or the key of the choice.
 */
public final class ChoiceCodec extends BaseValueBinder<String> {

	@Override
	public String format(String value) {
		return value;
	}

	@Override
	public String parse(String value) {
		return value;
	}
}
