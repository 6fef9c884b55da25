/*
 * Text field that also checks its value against the Android e-mail pattern and edits it in an
 * e-mail dialog.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;

import ru.weltelor.android.auto.ui.fragments.dialogs.EmailDialogFragment;

public final class EmailFieldView extends TextFieldView {

	public EmailFieldView(Context context) {
		super(context);
	}

	@Override
	public final boolean isValid() {
		// An empty value passes here, so only an important field, checked by super, must be
		// filled; a non-empty value must match the whole pattern.
		return super.isValid() && (isEmpty() || isValidEmail(value));
	}

	public static boolean isValidEmail(String s) {
		return Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	@Override
	public final DialogFragment createDialog() {
		return EmailDialogFragment.newInstance(name, value, label, important);
	}
}
