/*
 * Shows a checklist of labelled options and returns the chosen keys to the target fragment. Keys
 * and labels are parallel lists built from one map in newInstance. onCreateDialog checks each row
 * whose key is in selectedItems and keeps a boolean array in step with the user's taps. OK
 * rebuilds selectedItems from that array and reports RESULT_OK; cancelling reports RESULT_CANCELED
 * with selectedItems as it came in. Either way the Intent carries the field name, the important
 * flag and the list encoded by StringListBinder.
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

import java.util.ArrayList;
import java.util.Map;

import ru.weltelor.android.auto.ui.form.field.binder.StringListBinder;

public final class MultiChoiceDialogFragment extends DialogFragment {

    protected String fieldName;
    protected boolean important;
    /**
     * Holds the keys to report; it is replaced with the checked keys only when OK is pressed.
     */
    protected ArrayList<String> selectedItems;
    protected ArrayList<String> keys;
    protected ArrayList<String> values;

    public static MultiChoiceDialogFragment newInstance(final String name,
                                                        final String label, final Map<String, String> values,
                                                        final ArrayList<String> selectedItems,
                                                        final boolean important) {
        final Bundle arguments = new Bundle();
        arguments.putString("name", name);
        arguments.putString("label", label);
        arguments.putStringArrayList("keys", new ArrayList<String>(values.keySet()));
        arguments.putStringArrayList("values", new ArrayList<String>(values.values()));
        arguments.putStringArrayList("selected", selectedItems);
        arguments.putBoolean("important", important);
        final MultiChoiceDialogFragment dialog = new MultiChoiceDialogFragment();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fieldName = getArguments().getString("name");
        keys = getArguments().getStringArrayList("keys");
        values = getArguments().getStringArrayList("values");
        selectedItems = getArguments().getStringArrayList("selected");
        important = getArguments().getBoolean("important");
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String label = getArguments().getString("label");
        // One slot per key, index-aligned with keys and values, so the click callback's position
        // indexes it directly.
        final boolean[] checked = new boolean[keys.size()];

        int i = 0;
        for (String key : keys) {
            // Example: keys ["a","b","c"] with selected ["c"] start as [false, false, true].
            checked[i] = selectedItems.contains(key);
            i++;
        }

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(label)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // Rebuilds in key order, not tap order: in the example above, checking "b"
                        // and then "a" while "c" stays checked gives ["a","b","c"].
                        selectedItems.clear();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                selectedItems.add(keys.get(i));
                            }
                        }
                        returnResult(Activity.RESULT_OK);
                    }
                })
                .setOnCancelListener(this)
                .setMultiChoiceItems(values.toArray(new CharSequence[values.size()]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only records the state; nothing reaches the caller until OK.
                        checked[which] = isChecked;
                    }
                })
                .create();
        return dialog;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // The list is untouched on cancel, since only the OK handler clears and refills it.
        returnResult(Activity.RESULT_CANCELED);
    }

    /**
     * возвращаем результат вызывающему фрагменту
     *
     * @param resultCode Activity.RESULT_OK или Activity.RESULT_CANCELED
     */
    private void returnResult(final int resultCode) {
        final Intent intent = new Intent();
        intent.putExtra("name", fieldName);
        intent.putExtra("important", important);
        String value = new StringListBinder().toJson(selectedItems);
        intent.putExtra("value", value);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
