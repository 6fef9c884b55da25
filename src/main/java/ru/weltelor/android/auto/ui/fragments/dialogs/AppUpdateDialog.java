/*
 * Shows a prompt to update the app, with its title and text taken from App.getExtraInfo(). The
 * update button opens the store page for this package, and the dismiss button only closes the
 * dialog.
 */
package ru.weltelor.android.auto.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.r74.R;

/**
 * Диалог запроса на обновление приложения
 */
public final class AppUpdateDialog extends DialogFragment {

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(App.getExtraInfo().getUpdateTitle())
                .setMessage(App.getExtraInfo().getUpdateText())
                .setPositiveButton(R.string.app_update_short, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String appPackageName = getActivity().getPackageName();
                        try {
                            // The store URI is built by formatting the app_market_url string with
                            // this package name; if no installed activity can handle it,
                            // startActivity throws ActivityNotFoundException.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_market_url, appPackageName))));
                        } catch (ActivityNotFoundException anfe) {
                            // When nothing handles the first URI, the market URL supplied by the
                            // extra info is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.getExtraInfo().getMarketUrl())));
                        }

                    }
                })
                .setNegativeButton(R.string.dismiss, null)
                .create();
    }
}
