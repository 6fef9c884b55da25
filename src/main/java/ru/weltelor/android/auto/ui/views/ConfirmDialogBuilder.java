/*
 * Preconfigures an AlertDialog builder as a confirmation prompt with a fixed title, a default
 * message and yes/cancel buttons wired to the caller's two listeners.
 */
package ru.weltelor.android.auto.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import ru.weltelor.android.auto.r74.R;

public final class ConfirmDialogBuilder extends AlertDialog.Builder {

    public ConfirmDialogBuilder(Context context,
                                DialogInterface.OnClickListener okListener,
                                DialogInterface.OnClickListener cancelListener) {
        super(context);
        setTitle(R.string.conf_dialog_title);
        setMessage(R.string.conf_dialog_message_default);
        // Non-cancelable, so a back press or an outside tap cannot dismiss it and the user has to
        // pick one of the two buttons.
        setCancelable(false);
        setPositiveButton(R.string.conf_dialog_yes, okListener);
        setNegativeButton(R.string.conf_dialog_cancel, cancelListener);
    }
}
