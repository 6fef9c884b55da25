package ru.weltelor.android.auto.app.captcha;

import rx.b.e;
import rx.f_2;

/**
 * Holds the component and a fixed arg that is sent with each mapped value.
 */
public final class CaptchaCallMapper implements e {

    final AppComponent component;
    final String arg;

    public CaptchaCallMapper(AppComponent component, String arg) {
        this.component = component;
        this.arg = arg;
    }

    // Wraps the request for the given string value into a deferred call
    @Override
    public final Object a(Object item) {
        // Throws ClassCastException for a non-String item.
        String value = (String) item;
        return f_2.a(new CaptchaCall(this, value));
    }

}
