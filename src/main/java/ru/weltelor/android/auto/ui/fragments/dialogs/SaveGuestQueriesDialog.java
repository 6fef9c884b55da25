/*
 * Asks which temporary guest queries to keep and hands the chosen ones to the SaveGuestQueries
 * service. The queries arrive through the arguments set by newInstance and are shown as a
 * multi-choice list with every item checked at first. OK collects the rows that are still checked
 * and starts the service. With no queries, the dialog shows only a message and a cancel button.
 */
package ru.weltelor.android.auto.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.weltelor.android.auto.model.objects.TempQuery;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.services.SaveGuestQueries;

/**
 * Определяет список гостевых запросов, которые следует сохранить
 */
public final class SaveGuestQueriesDialog extends DialogFragment {

    public static SaveGuestQueriesDialog newInstance(ArrayList<TempQuery> tempQueries) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList("queries", tempQueries);
        SaveGuestQueriesDialog dialog = new SaveGuestQueriesDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<TempQuery> queries = getArguments().getParcelableArrayList("queries");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.save_guest_queries_dialog_title);
        builder.setNegativeButton(R.string.conf_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // The OK button and the list are added only when there is something to choose from.
        if (queries != null && !queries.isEmpty()) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AlertDialog confDialog = ((AlertDialog) dialogInterface);
                    // The list view keeps the check state itself, which is why the multi-choice
                    // listener can be empty. The sparse array may also hold positions set to
                    // false, so each entry's value is tested, not just its key.
                    SparseBooleanArray checked = confDialog.getListView().getCheckedItemPositions();
                    ArrayList<TempQuery> savedQueries = new ArrayList<>();
                    for (int j = 0; j < checked.size(); j++)
                        if (checked.get(checked.keyAt(j))) savedQueries.add(queries.get(checked.keyAt(j)));
                    // The service is started only when at least one query stays checked;
                    // unchecking every row behaves like cancel.
                    if (savedQueries.size() > 0) {
                        final Intent svcIntent = SaveGuestQueries.createIntent(getActivity(), savedQueries);
                        getActivity().startService(svcIntent);
                    }
                }
            });
            String names[] = new String[queries.size()];
            // Row i shows the name of queries.get(i), so list positions map straight back to
            // queries.
            for (int i = 0; i < queries.size(); i++) names[i] = queries.get(i).getName();
            boolean checks[] = new boolean[queries.size()];
            Arrays.fill(checks, true);
            builder.setMultiChoiceItems(names, checks, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                    //do nothing
                }
            });
        } else builder.setMessage(R.string.save_guest_queries_empty);

        return builder.create();
    }
}
