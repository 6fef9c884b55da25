/*
 * Lets the user pick one entry from a key-to-label map and reports the chosen key to the target
 * fragment. newInstance splits the map into parallel key and label lists in the arguments, and
 * onCreate copies them into fields. onCreateDialog may put a neutral row first, and a tap or a
 * cancel sends the result through the target fragment's onActivityResult, so a target fragment
 * must be set before the dialog is shown.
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
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Диалоговое окно для выбора значения из списка
 *
 */
public final class ChoiceDialog extends DialogFragment implements DialogInterface.OnClickListener {
    protected String name;
    /**
     * These are parallel lists: tapping label values.get(i) reports keys.get(i), so any insertion
     * must touch both lists at the same index.
     */
    protected ArrayList<String> keys, values;
    protected String selected;
    protected boolean important;

    public static ChoiceDialog newInstance(String name, String label, String title, Map<String, String> dataSet, String selected, boolean important) {
        final Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("label", label);
        args.putString("neutral", title);
        // Keys and labels stay paired because a map's keySet and values iterate in the same order
        // while the map is unchanged.
        args.putStringArrayList("keys", new ArrayList<>(dataSet.keySet()));
        args.putStringArrayList("values", new ArrayList<>(dataSet.values()));
        args.putString("selected", selected);
        args.putBoolean("important", important);
        ChoiceDialog dialog = new ChoiceDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getArguments().getString("name");
        keys = new ArrayList<>(getArguments().getStringArrayList("keys"));
        values = new ArrayList<>(getArguments().getStringArrayList("values"));
        selected = getArguments().getString("selected");
        important = getArguments().getBoolean("important");
    }


    //диалоговое окно
    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final String label  = getArguments().getString("label");
        final String neutralTitle  = getArguments().getString("neutral");

        // An optional field with a neutral title gets a first row whose key is null, meaning no
        // value. Example: labels [A, B] with title Any become [Any, A, B], with keys [null, a, b].
        if (!important && neutralTitle != null) {
            values.add(0, neutralTitle);
            keys.add(0, null);
        }
        // indexOf gives -1 when selected is not among the keys, and then no row is checked; a null
        // selected matches the neutral row.
        int checked = keys.indexOf(selected);
        return new AlertDialog.Builder(getContext())
                .setTitle(label)
                .setSingleChoiceItems(new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_singlechoice, values), checked, this)
                .setOnCancelListener(this)
                .create();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        sendResult(Activity.RESULT_OK, keys.get(which));
        dismiss();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling reports the original selection unchanged, with RESULT_CANCELED.
        sendResult(Activity.RESULT_CANCELED, selected);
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
