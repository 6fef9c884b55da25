/*
 * Edits one numeric value through the shared TextValueDialog flow. It switches the field to a
 * number keyboard and adds an integer check on top of the base validation.
 */
package ru.weltelor.android.auto.ui.fragments.dialogs;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fields.NumberFieldView;

/**
 * диалоговое окно для ввода числового значения
 */
public final class NumericFieldDialogFragment extends TextValueDialog {

    public static NumericFieldDialogFragment newInstance(final String name, final String label,
                                                          final String value, final boolean important) {
        final Bundle args = createArguments(name, label, value, important);
        final NumericFieldDialogFragment dialog = new NumericFieldDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected final void selectAll(EditText editText) {
        super.selectAll(editText);
        // Applied after the base selectAll, so this input type is the one that stays.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    protected final boolean validate(String value) {
        if (super.validate(value)) {
            // Empty text is left to the base check; non-empty text must pass isValidInteger,
            // otherwise a toast is shown and false is returned.
            if (!TextUtils.isEmpty(value) && !NumberFieldView.isValidInteger(value)) {
                Toast.makeText(getContext(), R.string.numeric_not_integer, Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
