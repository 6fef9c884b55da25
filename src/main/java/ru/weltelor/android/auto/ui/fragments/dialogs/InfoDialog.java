/*
 * Shows the terms-of-use HTML from App.getMccPreferences(), turned into styled text by
 * HtmlUtils.fromHtml, with a close button that only dismisses the dialog.
 */
package ru.weltelor.android.auto.ui.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.HtmlUtils;

/**
 * Диалог с информационным сообщением
 */
public final class InfoDialog extends DialogFragment {

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        CharSequence info = HtmlUtils.fromHtml(App.getMccPreferences().getTermsOfUse());
        builder.setMessage(info)
               .setPositiveButton(R.string.close, null);

        return builder.create();
    }
}
