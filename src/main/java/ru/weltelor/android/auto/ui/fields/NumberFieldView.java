/*
 * Text field that accepts only values that parse as an int and edits them in a numeric dialog.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import ru.weltelor.android.auto.ui.fragments.dialogs.NumericFieldDialogFragment;

public final class NumberFieldView extends TextFieldView {

	public NumberFieldView(Context context) {
		super(context);
	}

	@Override
	public final boolean isValid() {
		// An empty value passes unless the field is important.
		return super.isValid() && (isEmpty() || isValidInteger(value));
	}

	public static boolean isValidInteger(String s) {
		try {
			// Any parse failure counts as invalid: "12" and "-5" pass, while "12a" and
			// "3000000000", which is beyond int range, fail.
			Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return false;
		}
		// only got here if we didn't return false
		return true;
	}

	@Override
	public final DialogFragment createDialog() {
		return NumericFieldDialogFragment.newInstance(name, value, label, important);
	}
}
