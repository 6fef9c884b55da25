/*
 * Edits a single text value and reports it to the target fragment's onActivityResult, along with
 * the field name and the important flag. newInstance puts the name, value, label and flag into
 * arguments built by createArguments, onCreate reads them, and onCreateDialog shows an input
 * prefilled with the value. Saving through the keyboard Done action or the OK button passes
 * through validate, while cancelling returns the original value with RESULT_CANCELED. The class is
 * open, and subclasses can override validate and selectAll.
 */
package ru.weltelor.android.auto.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.weltelor.android.auto.r74.R;

/**
 * Форма ввода текстового значения
 */
public class TextValueDialog extends DialogFragment {
    protected String name, value;
    protected boolean important;

    public static TextValueDialog newInstance(String name, String value, String label, boolean important) {
        Bundle args = createArguments(name, value, label, important);
        TextValueDialog dialog = new TextValueDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * This is public so a subclass can build the same argument keys that onCreate and
     * onCreateDialog read.
     */
    public static Bundle createArguments(String name, String value, String label, boolean important) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("value", value);
        args.putString("label", label);
        args.putBoolean("important", important);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getArguments().getString("name");
        important = getArguments().getBoolean("important");
        value = getArguments().getString("value");
    }


    //диалоговое окно
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String label = getArguments().getString("label");

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.field_text_val, null);

        final EditText valueInput = (EditText) dialogView.findViewById(R.id.et_str_value);
        valueInput.setText(value);
        // The label appears both as the dialog title and as the hint shown while the input is
        // empty.
        valueInput.setHint(label);
        valueInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action and the OK button run the same validate and send steps;
                // returning false on failure leaves the action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String val = valueInput.getText().toString();
                    if (validate(val)) {
                        sendResult(Activity.RESULT_OK, val);
                        dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // With the prefilled text selected, the first keystroke replaces it, while moving the
        // cursor keeps it for editing.
        selectAll(valueInput);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setPositiveButton(android.R.string.ok, null)
                .setOnCancelListener(this)
                .setTitle(label)
                .setView(dialogView)
                .create();
        // The positive button gets its real handler only after show, because the button exists
        // only then. Unlike the default handler, this one does not close the dialog when validate
        // fails.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog d = (AlertDialog) dialogInterface;
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String val = valueInput.getText().toString();
                        if (validate(val)) {
                            sendResult(Activity.RESULT_OK, val);
                            dismiss();
                        }
                    }
                });
            }
        });

        valueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps the soft keyboard visible while the input has focus.
                if (hasFocus) dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        return dialog;
    }

    protected void selectAll(EditText input) {
        input.setSelection(0, input.length());
    }

    //валидация
    protected boolean validate(String val) {
        // Only important fields are checked: an empty or null string fails and shows the required
        // toast, while any other text passes, even if it is only spaces.
        boolean valid = true;
        if (important && TextUtils.isEmpty(val)) {
            valid = false;
            Toast.makeText(getActivity(), R.string.field_required, Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling reports the value the dialog was opened with, not what was typed.
        sendResult(Activity.RESULT_CANCELED, value);
    }

    //возвращаем результат
    private void sendResult(int resultCode, String newValue) {
        Intent i = new Intent();
        i.putExtra("name", name);
        i.putExtra("important", important);
        i.putExtra("value", newValue);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
