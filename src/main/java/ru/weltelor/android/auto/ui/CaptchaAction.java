package ru.weltelor.android.auto.ui;

final class CaptchaAction implements rx.functions.Action0 {

    final CaptchaDialog dialog;

    CaptchaAction(CaptchaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void call() {
        // The captcha uri and image loads are dropped together.
        dialog.model.api.invalidate("Auto_Captcha_Uri");
        dialog.model.service.invalidate("Captcha_Image");
    }
}
