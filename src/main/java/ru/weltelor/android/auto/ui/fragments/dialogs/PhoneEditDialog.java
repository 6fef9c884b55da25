/*
 * Lets the user add a phone to a list of phones or replace one in it, and reports the whole list
 * back to the target fragment as JSON. newInstance stores the list and the index being edited in
 * the arguments, and onCreate reads them into fields. onCreateDialog builds code and number inputs
 * with two save paths, the keyboard Done action and the OK button; each validates, writes the
 * phone into the shared list and sends the list. Cancelling sends the list with RESULT_CANCELED,
 * and a target fragment must be set before the dialog is shown.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.weltelor.android.auto.model.objects.PhoneItem;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fields.PhoneListField;
import ru.weltelor.android.auto.ui.form.field.binder.PhoneListBinder;

/**
 * Диалоговое окно для добавления или редактирования телефона
 */
public final class PhoneEditDialog extends DialogFragment {
    protected String name;
    /**
     * This list is edited in place by both save paths and serialized in full by sendResult.
     */
    protected ArrayList<PhoneItem> phones;
    protected boolean important;

    /**
     * position selects the phone to replace; a position equal to the list size means a new phone
     * is appended, and the fields start empty.
     */
    public static PhoneEditDialog newInstance(String name, String label, ArrayList<PhoneItem> phones, int position, boolean important) {
        final Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("label", label);
        args.putParcelableArrayList("phones", phones);
        args.putInt("position", position);
        args.putBoolean("important", important);
        PhoneEditDialog dialog = new PhoneEditDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getArguments().getString("name");
        phones = getArguments().getParcelableArrayList("phones");
        important = getArguments().getBoolean("important");
    }


    //диалоговое окно
    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final String label = getArguments().getString("label");
        final int position = getArguments().getInt("position");

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.field_phones_add, null);

        final EditText codeInput = (EditText) dialogView.findViewById(R.id.control_phone_code);
        final EditText  numberInput = (EditText) dialogView.findViewById(R.id.control_phone_number);

        //автоматически перепрыгиваем на поле ввода номера
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the code field holds five characters, focus moves to the number field so
                // the user can keep typing.
                if (s.length()==5) numberInput.requestFocus();
            }
            @Override
            public void afterTextChanged(Editable s) {   }
        });
        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action saves; returning false for other actions leaves them to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PhoneItem phone = new PhoneItem();
                    phone.setCode(codeInput.getText().toString());
                    phone.setNumber(numberInput.getText().toString());
                    phone.setExtra("");
                    if (validate(phone)) {
                        // Replacing is a remove and then an add at the same index; for a new phone
                        // the remove is skipped and adding at index size appends. Example: with 2
                        // phones, position 1 replaces the second and position 2 adds a third.
                        if (isValidPosition(position)) phones.remove(position);
                        phones.add(position,  phone);
                        sendResult(Activity.RESULT_OK);
                        dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        if (isValidPosition(position)) {
            PhoneItem item = phones.get(position);
            codeInput.setText(item.code);
            numberInput.setText(item.number);
        } else {
            codeInput.setText("");
            numberInput.setText("");
        }

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(label)
                .setPositiveButton(android.R.string.ok, null)
                .setOnCancelListener(this)
                .setView(dialogView)
                .create();

        // The OK button's click handler is set after the dialog is shown, because the button only
        // exists then. This keeps the dialog open when validation fails, whereas the default
        // handler installed with null would close it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog d = (AlertDialog) dialogInterface;
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhoneItem phone = new PhoneItem();
                        phone.setCode(codeInput.getText().toString());
                        phone.setNumber(numberInput.getText().toString());
                        phone.setExtra("");
                        if (validate(phone)) {
                            if (isValidPosition(position)) phones.remove(position);
                            phones.add(position, phone);
                            sendResult(Activity.RESULT_OK);
                            dismiss();
                        }
                    }
                });
            }
        });

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Forces the soft keyboard to stay visible whenever the code field gains focus.
                if (hasFocus) dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        // Focus is requested after the focus listener is registered, so that the first focus on
        // the code field can bring up the keyboard.
        codeInput.requestFocus();
        return dialog;
    }

    private boolean isValidPosition(int position) {
        // True only for the index of an existing phone, so this decides between replacing and
        // appending.
        return (position >= 0 && position < phones.size());
    }

    //валидация
    protected final boolean validate(PhoneItem phone) {
        // The checks run in order and only the first failure is shown as a toast. First is a
        // required field with no phones and both inputs empty, then PhoneListField.isValidPhone,
        // then a duplicate found by contains using PhoneItem equality.
        boolean valid = false;
        if (important && phones.isEmpty() && TextUtils.isEmpty(phone.code) && TextUtils.isEmpty(phone.number)) {
            Toast.makeText(getActivity(), R.string.field_required, Toast.LENGTH_LONG).show();
        } else if (!PhoneListField.isValidPhone(phone)) {
            Toast.makeText(getActivity(), R.string.phones_wrong_number, Toast.LENGTH_LONG).show();
        } else if (phones.contains(phone)) {
            Toast.makeText(getActivity(), R.string.phones_already_added, Toast.LENGTH_LONG).show();
        } else valid = true;
        return valid;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The list is unchanged here, since it is only modified on a successful save, and that
        // save ends with dismiss rather than cancel.
        sendResult(Activity.RESULT_CANCELED);
    }

    //возвращаем результат
    private void sendResult(int resultCode) {
        Intent i = new Intent();
        i.putExtra("name", name);
        i.putExtra("important", important);
        // The value is the whole list encoded as JSON by PhoneListBinder, not just the edited
        // phone.
        i.putExtra("value", new PhoneListBinder().toJson(phones));
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
