/*
 * A string-valued field whose control setup and refresh are empty, and TextAreaField overrides
 * both. Its value binder is a ChoiceCodec created on the first getValueBinder call and reused
 * after that.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;

import ru.weltelor.android.auto.ui.form.field.binder.ChoiceCodec;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;

/**
 * 
 * Class represents base input field with a string value
 * 
 */
public class InputField extends FieldView<String> {
	protected ValueBinder<String> binder;

	public InputField(Context context) {
		super(context);
	}

	@Override
	protected void initControl() {
	}

	@Override
	protected void refreshValue() {
	}

	@Override
	public ValueBinder<String> getValueBinder() {
		if (binder == null) {
			binder = new ChoiceCodec();
		}
		return binder;
	}
}
