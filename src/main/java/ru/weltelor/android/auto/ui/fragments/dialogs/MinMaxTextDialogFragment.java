/*
 * Lets the user type a numeric minimum and maximum and returns them to the target fragment as a
 * range. onCreate reads the field name, importance and current values from the arguments.
 * onCreateDialog prefills the two number fields and wires two submit paths, the OK button and the
 * keyboard Done action on the max field, through the same validateRange and returnResult steps.
 * Cancelling returns the starting values with RESULT_CANCELED. Results carry the field name, the
 * important flag and a JSON range from RangeBinder with "min" and "max" entries.
 */
package ru.weltelor.android.auto.ui.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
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

import java.util.HashMap;
import java.util.Map;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.RangeBinder;

/**
 * Диалоговое окно для ввода диапазона значений в текстовых полях
 */
public final class MinMaxTextDialogFragment extends DialogFragment {

    protected String fieldName;
    protected boolean important;
    /**
     * Come from the arguments; they prefill the fields and are returned unchanged on cancel.
     */
    protected String minValue;
    protected String maxValue;

    public static MinMaxTextDialogFragment newInstance(final String name, final String minVal,
                                                       final String maxVal, final String label,
                                                       final boolean important) {
        final Bundle arguments = new Bundle();
        arguments.putString("name", name);
        arguments.putString("minValue", minVal);
        arguments.putString("maxValue", maxVal);
        arguments.putString("label", label);
        arguments.putBoolean("important", important);
        final MinMaxTextDialogFragment dialog = new MinMaxTextDialogFragment();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fieldName = getArguments().getString("name");
        important = getArguments().getBoolean("important");
        minValue = getArguments().getString("minValue");
        maxValue = getArguments().getString("maxValue");
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle bundle) {
        final String label = getArguments().getString("label");
        @SuppressLint("InflateParams") final
        View view = LayoutInflater.from(getContext()).inflate(R.layout.field_minmax_val, null);

        final EditText minEdit = ((EditText) view.findViewById(R.id.et_min_value));
        minEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText maxEdit = ((EditText) view.findViewById(R.id.et_max_value));
        maxEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Done on the max field submits just like OK. It returns true, consuming the action, only
        // after a successful submit, so an invalid range leaves the dialog open.
        maxEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final String min = minEdit.getText().toString();
                    final String max = maxEdit.getText().toString();
                    if (validateRange(min, max)){
                        returnResult(Activity.RESULT_OK, min, max);
                        dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(label)
                .setPositiveButton(android.R.string.ok, null)
                .setOnCancelListener(this)
                .setView(view)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialog) {
                // So we can dismiss the dialog if the input is valid
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // Set after show so it replaces the builder's automatic dismiss; the dialog closes
                // only when validateRange passes.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        final String min = minEdit.getText().toString();
                        final String max = maxEdit.getText().toString();
                        if (validateRange(min, max)) {
                            returnResult(Activity.RESULT_OK, min, max);
                            dismiss();
                        }
                    }
                });
            }
        });
        // Whenever either field gains focus, the dialog window asks for the soft keyboard to stay
        // visible, so typing can start without an extra tap.
        final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        };
        minEdit.setOnFocusChangeListener(onFocusChangeListener);
        maxEdit.setOnFocusChangeListener(onFocusChangeListener);

        // Prefilled text is fully selected so that typing replaces it; an empty value clears the
        // field.
        if (!TextUtils.isEmpty(maxValue)) {
            maxEdit.setText(maxValue);
            maxEdit.setSelection(0, maxValue.length());
        } else {
            maxEdit.setText("");
        }
        if (!TextUtils.isEmpty(minValue)) {
            minEdit.setText(minValue);
            minEdit.setSelection(0, minValue.length());
        } else {
            minEdit.setText("");
            // With no minimum but a maximum present, focus moves to the max field and its text is
            // selected, so editing starts where the value is.
            if(maxEdit.length() > 0){
                maxEdit.requestFocus();
                maxEdit.setSelection(0,maxEdit.length());
            }
        }
        return dialog;
    }

    protected final boolean validateRange(final String min, final String max) {
        // An important field fails when both ends are empty. When both ends are set they are
        // parsed as floats: min "10" with max "5" gives 10.0 > 5.0 and is rejected, while "5" with
        // "10" passes. A range with either end empty is accepted.
        if (important && TextUtils.isEmpty(min) && TextUtils.isEmpty(max)) {
            Toast.makeText(getActivity(), R.string.field_required, Toast.LENGTH_LONG).show();
        } else if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max)
                && Float.parseFloat(min) > Float.parseFloat(max)) {
            Toast.makeText(getActivity(), R.string.field_min_bigger_max, Toast.LENGTH_LONG).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Returns the original argument values, not what was typed, so a cancel leaves the
        // caller's value unchanged.
        returnResult(Activity.RESULT_CANCELED, minValue, maxValue);
    }

    /**
     * возвращаем результат вызывающему фрагменту
     *
     * @param resultCode Activity.RESULT_OK или Activity.RESULT_CANCELED
     */
    private void returnResult(final int resultCode, final String minValue, final String maxValue) {
        final Intent intent = new Intent();
        intent.putExtra("name", fieldName);
        intent.putExtra("important", important);
        Map<String, String> map = new HashMap<>();
        // Text from the fields is never null, so on submit an empty end goes into the map as an
        // empty string; on cancel the argument values go in as they were stored.
        map.put("min", minValue);
        map.put("max", maxValue);
        String value = new RangeBinder().toJson(map);
        intent.putExtra("value", value);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
