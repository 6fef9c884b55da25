/*
 * Shows a captcha image with a text field in an alert dialog and hands the typed code back to the
 * target fragment. onCreateDialog inflates the view and builds an anonymous CaptchaDialogBase
 * whose callbacks drive that view. onLoading shows the progress bar. onLoaded, onError and
 * onUnavailable switch back to the image, showing a warning drawable when there is no bitmap. One
 * object listens to both image taps, which reload the captcha, and the positive button, which
 * submits. Results leave through returnResult as an Intent with a "captchaCode" extra, which
 * getCaptchaCode reads, so the caller must set a target fragment first.
 */
package ru.weltelor.android.auto.ui.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.captcha.AppComponent;
import ru.weltelor.android.auto.ui.CaptchaDialog;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.DrawableUtils;

public final class CaptchaDialogFragment extends DialogFragment {
    /**
     * Created in onCreateDialog and used again by onDismiss, so it must exist before the dialog is
     * dismissed.
     */
    private CaptchaDialogBase captchaDialog;

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        @SuppressLint("InflateParams") final
        View view = LayoutInflater.from(getContext()).inflate(R.layout.field_captcha, null);
        final ImageView image = (ImageView) view.findViewById(R.id.captcha_code);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.captcha_progress);
        final EditText text = (EditText) view.findViewById(R.id.captcha_text);
        text.setText("");

        // Captures image, progressBar and text from the enclosing method, so every callback below
        // updates this one inflated view.
        captchaDialog = new CaptchaDialogBase(App.getAppComponent()) {
            @Override
            public final Dialog createDialog() {
                // The positive button gets a null listener here and its real one in onShow, so a
                // tap with an empty code leaves the dialog open instead of closing it
                // automatically.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setPositiveButton(R.string.add_adv, null)
                        .setView(view)
                        .setTitle(R.string.captcha_dialog_title)
                        .create();
                dialog.setOnShowListener(this);
                return dialog;
            }

            @Override
            public final void onShow(final DialogInterface dialogInterface) {
                super.onShow(dialogInterface);
                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
                // Loads only when no image is set yet, so showing the dialog again keeps a captcha
                // that is already displayed.
                if (image.getDrawable() == null) {
                    loadCaptcha();
                }
            }

            @Override
            public final void onUnavailable() {
                Toast.makeText(getActivity(), R.string.error_connection, Toast.LENGTH_LONG).show();
                showImage(null);
            }

            @Override
            public final void onLoading() {
                text.setText("");
                image.setImageDrawable(null);
                image.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onError(final long errorCode) {
                // An error code of -2 selects the service-unavailable message; every other code
                // selects the generic load-failure text.
                final int errorRes = errorCode == -2L
                        ? R.string.error_service_unavailable
                        : R.string.fcc_load_failed;
                Toast.makeText(getActivity(), errorRes, Toast.LENGTH_LONG).show();
                showImage(null);
            }

            @Override
            public final void onLoaded(final Bitmap bitmap) {
                showImage(bitmap);
            }

            @Override
            public final void onClick(final View v) {
                // The image and the positive button share this listener, so the clicked view tells
                // them apart and only the image triggers a reload.
                if (v.equals(image)) {
                    loadCaptcha();
                } else {
                    final String code = text.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(getActivity(), R.string.error_captcha_empty, Toast.LENGTH_LONG).show();
                    } else {
                        // Sends RESULT_OK with the code before dismissing; an empty code only
                        // shows a toast and keeps the dialog up.
                        returnResult(Activity.RESULT_OK, code);
                        dismiss();
                    }
                }
            }

            private void showImage(final Bitmap bitmap) {
                image.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                } else {
                    // A null bitmap means loading failed, so the warning drawable fills the slot
                    // and the image stays tappable for another try.
                    image.setImageDrawable(DrawableUtils.getWarningDrawable(image.getContext()));
                }
            }
        };
        image.setOnClickListener(captchaDialog);
        return captchaDialog.createDialog();
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Reports cancellation with an empty code, so the target still receives a result.
        returnResult(Activity.RESULT_CANCELED, "");
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        captchaDialog.onDismiss(dialog);
    }

    public final static String getCaptchaCode(Intent intent) {
        return intent.getStringExtra("captchaCode");
    }

    final void returnResult(final int resultCode, final String captchaCode) {
        final Intent intent = new Intent();
        intent.putExtra("captchaCode", captchaCode);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    /**
     * Combines CaptchaDialog with View.OnClickListener so one anonymous object can act as the
     * click listener for both the image and the button, and makes createDialog abstract so that
     * object must build the dialog.
     */
    abstract class CaptchaDialogBase extends CaptchaDialog implements View.OnClickListener {
        public CaptchaDialogBase(AppComponent app) {
            super(app);
        }

        @Override
        public abstract Dialog createDialog();
    }
}
