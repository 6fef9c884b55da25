/*
 * Lets the user pick a minimum and a maximum from one list of options and returns the range to the
 * target fragment. The options arrive as parallel key and label lists taken from one map. onCreate
 * copies them along with the preselected keys. onCreateDialog binds both spinners to the same
 * labels and, for an optional field, puts a neutral entry with a null key first. Tapping OK maps
 * the spinner positions back to keys and checks them with validateRange before returning
 * RESULT_OK; cancelling returns the keys the dialog started with.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.RangeBinder;

public final class MinMaxSpinnerDialogFragment extends DialogFragment {

    /**
     * Echoed back in every result so the caller knows which form field the range belongs to.
     */
    protected String fieldName;
    protected boolean important;
    protected String minSelected;
    protected String maxSelected;
    protected ArrayList<String> keys;
    protected ArrayList<String> values;

    public static MinMaxSpinnerDialogFragment newInstance(
            final String name, final String label, final String neutral, final Map<String, String> values,
            final String minSelected, final String maxSelected, final boolean important) {
        final Bundle arguments = new Bundle();
        arguments.putString("name", name);
        arguments.putString("label", label);
        arguments.putString("neutral", neutral);
        // Keys and labels come from the same map's keySet and values, so index i of one matches
        // index i of the other; a spinner position is later used as an index into keys.
        arguments.putStringArrayList("keys", new ArrayList<>(values.keySet()));
        arguments.putStringArrayList("values", new ArrayList<>(values.values()));
        arguments.putString("minSelected", minSelected);
        arguments.putString("maxSelected", maxSelected);
        arguments.putBoolean("important", important);
        final MinMaxSpinnerDialogFragment dialog = new MinMaxSpinnerDialogFragment();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fieldName = getArguments().getString("name");
        // Copies the argument lists, so inserting the neutral entry below changes only these
        // fields and not the stored arguments.
        keys = new ArrayList<>(getArguments().getStringArrayList("keys"));
        values = new ArrayList<>(getArguments().getStringArrayList("values"));
        minSelected = getArguments().getString("minSelected");
        maxSelected = getArguments().getString("maxSelected");
        important = getArguments().getBoolean("important");
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String label = getArguments().getString("label");
        final String neutral = getArguments().getString("neutral");
        @SuppressLint("InflateParams") final
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.field_minmax_item, null);
        // A required field gets no neutral choice, so its spinners hold only real keys. Example:
        // options {"1":"One"} with neutral "Any" become keys [null, "1"] and labels ["Any",
        // "One"].
        if (!important && neutral != null) {
            values.add(0, neutral);
            keys.add(0, null);
        }

        final Spinner minSpinner = (Spinner) view.findViewById(R.id.spinner_min_value);
        final Spinner maxSpinner = (Spinner) view.findViewById(R.id.spinner_max_value);
        ArrayAdapter<String> minAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, values);
        ArrayAdapter<String> maxAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, values);
        minAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        minSpinner.setAdapter(minAdapter);
        maxSpinner.setAdapter(maxAdapter);
        if (minSelected != null) {
            // Finds the position by key; the false argument sets it without animation.
            minSpinner.setSelection(keys.indexOf(minSelected), false);
        }
        if (maxSelected != null) {
            maxSpinner.setSelection(keys.indexOf(maxSelected), false);
        }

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
                // Installed after show, replacing the builder's auto-dismissing handler, so an
                // invalid range leaves the dialog open.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        // Position 0 of an optional field yields the null neutral key, which
                        // validateRange treats as empty.
                        final String min = keys.get(minSpinner.getSelectedItemPosition());
                        final String max = keys.get(maxSpinner.getSelectedItemPosition());
                        if (validateRange(min, max)) {
                            returnResult(Activity.RESULT_OK, min, max);
                            dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    protected final boolean validateRange(final String min, final String max) {
        // Both ends empty fails only for an important field. When both ends are set, the keys are
        // ordered by String.compareTo: min "2010" with max "2005" compares greater and is
        // rejected. A range with either end empty is accepted.
        if (important && TextUtils.isEmpty(min) && TextUtils.isEmpty(max)) {
            Toast.makeText(getActivity(), R.string.field_required, Toast.LENGTH_LONG).show();
        } else if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max)
                && min.compareTo(max) > 0) {
            Toast.makeText(getActivity(), R.string.field_min_bigger_max, Toast.LENGTH_LONG).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cancelling reports the preselected keys, not the spinner positions, so the caller's
        // value stays as it was.
        returnResult(Activity.RESULT_CANCELED, minSelected, maxSelected);
    }

    /**
     * возвращаем результат вызывающему фрагменту
     *
     * @param resultCode Activity.RESULT_OK или Activity.RESULT_CANCELED
     */
    private void returnResult(final int resultCode, final String minValue, final String maxValue) {
        // Serialized by RangeBinder from "min" and "max" entries. A null key stays null in the
        // map.
        final Intent intent = new Intent();
        intent.putExtra("name", fieldName);
        intent.putExtra("important", important);
        Map<String, String> map = new HashMap<>();
        map.put("min", minValue);
        map.put("max", maxValue);
        String value = new RangeBinder().toJson(map);
        intent.putExtra("value", value);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
