/*
 * Handles the captcha image result for a CaptchaDialog: success hands the bitmap to onLoaded;
 * failure passes the throwable to com.a.a.a_2.a and reports onError with -2 for
 * ServiceUnavailableException and -1 for anything else. Both paths then unsubscribe.
 */
package ru.weltelor.android.auto.ui;

import android.graphics.Bitmap;

import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;

import rx.SingleSubscriber;

final class CaptchaSubscriber extends SingleSubscriber {

    final CaptchaDialog dialog;

    CaptchaSubscriber(CaptchaDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(Object bitmap) {
        dialog.onLoaded((Bitmap) bitmap);
        unsubscribe();
    }

    @Override
    public final void onError(Throwable e) {
        com.a.a.a_2.a(e);
        dialog.onError(e instanceof ServiceUnavailableException
                ? -2L
                : -1L);
        unsubscribe();
    }
}
