/*
 * Handles the OK button of the dialog that asks for an advertisement id and passes the typed id to
 * the parent's openShort callback. Input that is empty or has non-digit characters is ignored
 * without any message.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import ru.weltelor.android.auto.r74.R;

/**
 * Opens the advertisement whose id was typed into the input.
 */
final class SaveQueryClickListener implements DialogInterface.OnClickListener {
  final SearchResultFragment fragment;
  final EditText input;

  SaveQueryClickListener(SearchResultFragment fragment, EditText input) {
    this.fragment = fragment;
    this.input = input;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    final CharSequence id = input.getText();
    if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
      try {
        // Digits alone can still overflow a long, for example a 20-digit id, so parsing can throw
        // and this ends in the toast below.
        final long queryId = Long.parseLong(id.toString());
        fragment.parentCallbacks.openShort(new SavedQueryAdv(queryId), fragment.rubricParams);
      } catch (NumberFormatException e) {
        Toast.makeText(fragment.getContext(), R.string.sr_invalid_adv_id, Toast.LENGTH_LONG).show();
      }
    }
  }
}
