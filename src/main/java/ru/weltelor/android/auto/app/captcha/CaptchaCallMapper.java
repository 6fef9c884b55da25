package ru.weltelor.android.auto.app.captcha;

import rx.functions.Func1;
import rx.Single;

/**
 * Holds the component and a fixed arg that is sent with each mapped value.
 */
public final class CaptchaCallMapper implements Func1<Object, Single<Object>> {

    final AppComponent component;
    final String arg;

    public CaptchaCallMapper(AppComponent component, String arg) {
        this.component = component;
        this.arg = arg;
    }

    // Wraps the request for the given string value into a deferred call
    @Override
    public final Single<Object> call(Object item) {
        // Throws ClassCastException for a non-String item.
        String value = (String) item;
        return Single.fromCallable(new CaptchaCall(this, value));
    }

}
