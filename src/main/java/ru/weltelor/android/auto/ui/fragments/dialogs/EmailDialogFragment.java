/*
 * Edits one e-mail value through the shared TextValueDialog flow. It adds an e-mail keyboard, a
 * hint and a format check on top of the base validation.
 */
package ru.weltelor.android.auto.ui.fragments.dialogs;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fields.EmailFieldView;

/**
 * DialogFragment для ввода эл.почты
 */
public final class EmailDialogFragment extends TextValueDialog {

    public static EmailDialogFragment newInstance(final String name, final String label, final String value,
                                                          final boolean important) {
        final Bundle args = createArguments(name, label, value, important);
        final EmailDialogFragment dialog = new EmailDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected final void selectAll(EditText editText) {
        super.selectAll(editText);
        // Runs after the base selectAll, so these settings replace any input type it set.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setHint("e-mail");
    }

    @Override
    protected final boolean validate(String value) {
        if (super.validate(value)) {
            // An empty value skips the format check, leaving it to the base validate; only
            // non-empty text must pass isValidEmail.
            if (!TextUtils.isEmpty(value) && !EmailFieldView.isValidEmail(value)) {
                Toast.makeText(getContext(), R.string.email_incorrect_format, Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
