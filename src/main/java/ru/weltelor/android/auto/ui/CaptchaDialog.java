/*
 * Base for a dialog that asks for the text shown in a captcha image; subclasses supply the Dialog
 * and the four state callbacks. show2 creates and shows the dialog, then loadCaptcha either
 * reports onUnavailable when there is no connection, or calls onLoading and fetches the image on
 * an io thread, delivering it on the main thread to a CaptchaSubscriber. The subscription is kept
 * so onDismiss can cancel a load; unsubscribing runs a CaptchaAction, which invalidates the stored
 * captcha uri and image.
 */
package ru.weltelor.android.auto.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.captcha.AppComponent;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Диалог отображения поля для ввода текста с картинки.
 */
public abstract class CaptchaDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    protected AppComponent model;
    /**
     * Null until loadCaptcha finds a connection; from then on it holds the subscriber itself.
     */
    private Subscription subscription;

    public CaptchaDialog(AppComponent model) {
        this.model = model;
    }

    @Override
    public void onShow(DialogInterface dialog) {}

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unsubscribing cancels a load that is still running and fires the CaptchaAction; after a
        // finished load CaptchaSubscriber has already unsubscribed, so this does nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Показывает диалог с картинкой.
     */
    public void show2() {
        Dialog dialog = createDialog();
        dialog.show();
        // The dialog is shown first, so the onUnavailable or onLoading callback runs while it is
        // already on screen.
        loadCaptcha();
    }

    public abstract void onUnavailable();
    public abstract void onError(long errorCode);
    public abstract void onLoading();
    public abstract void onLoaded(Bitmap bitmap);
    public abstract Dialog createDialog();

    /**
     * Загружает картинку капчи, если это возможно.
     */
    protected final void loadCaptcha() {
        if (!App.getNetworkChecker().checkConnection(false)) {
            onUnavailable();
        } else {
            onLoading();
            Single observable = model.getCaptchaImage("")
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            SingleSubscriber subscriber = new CaptchaSubscriber(this);
            // при отписке сбрасываем сохранённую капчу
            subscriber.add(rx.subscriptions.Subscriptions.create(new CaptchaAction(this)));
            observable.subscribe(subscriber);
            // Unsubscribing this subscriber later, from onDismiss or from CaptchaSubscriber after
            // a result, triggers the captcha reset.
            this.subscription = subscriber;
        }
    }
}
