/*
 * Deferred fetch of a captcha image: when called, it resolves the string value through
 * AppComponent and asks the mapper's component service for the image.
 */
package ru.weltelor.android.auto.app.captcha;

import java.util.concurrent.Callable;

final class CaptchaCall implements Callable {

    final CaptchaCallMapper mapper;
    final String value;

    CaptchaCall(CaptchaCallMapper mapper, String value) {
        this.mapper = mapper;
        this.value = value;
    }

    @Override
    public final Object call() throws Exception {
        return mapper.component.service.getImage(AppComponent.resolve(value));
    }

}
