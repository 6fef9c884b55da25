/*
 * Asks a yes/no question and reports the answer to the target fragment. It echoes back an opaque
 * extras Bundle given to newInstance, so the caller can tell which action was confirmed. Both
 * buttons send the same Intent shape, differing only in result code, and getExtras reads the
 * bundle back out.
 */
package ru.weltelor.android.auto.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ru.weltelor.android.auto.r74.R;

public final class ConfirmDialogFragment extends DialogFragment {

    public static ConfirmDialogFragment newInstance(final String title, final String message, final Bundle extras) {
        final Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putBundle("extras", extras);
        final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setArguments(arguments);
        return confirmDialogFragment;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String title = getArguments().getString("title");
        final String message = getArguments().getString("message");
        // Set on the fragment as well as on the builder, since the fragment's own flag decides
        // whether back or an outside tap can close it; with both off, only the two buttons end the
        // dialog.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.conf_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int i) {
                        final Intent intent = new Intent();
                        // Passes along the bundle from the arguments, so the caller gets back
                        // exactly what it handed in.
                        intent.putExtra("extras", getArguments().getBundle("extras"));
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                })
                .setNegativeButton(R.string.conf_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int i) {
                        final Intent intent = new Intent();
                        intent.putExtra("extras", getArguments().getBundle("extras"));
                        // Cancel is reported here through RESULT_CANCELED, since onCancel cannot
                        // fire while the dialog is not cancelable.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                    }
                })
                .create();
    }

    public static Bundle getExtras(Intent intent) {
        return intent.getBundleExtra("extras");
    }
}
