/*
 * Joins two network steps into one lazy Single: a callable fetches the captcha URI from the car
 * API, then a mapper loads the picture with the captcha service. Nothing runs until a subscriber
 * arrives.
 */
package ru.weltelor.android.auto.app.captcha;

import ru.weltelor.android.auto.api.auto.AutoCatalogApi;
import ru.weltelor.android.utils.library.captcha.api.CaptchaApi;

import rx.Single;

/**
 * Loads the captcha picture: the car API gives its URI for this device, and the picture itself is
 * fetched from that URI, resolved against the captcha host when it is relative.
 */
public final class AppComponent {

    /**
     * Static, so it is shared by every instance; setHost changes it for all later resolve calls.
     */
    private static String host = "https://gateway.example";

    public final AutoCatalogApi api;
    public final CaptchaApi service;

    public AppComponent(AutoCatalogApi api, CaptchaApi service) {
        this.api = api;
        this.service = service;
    }

    /**
     * Set by App.setTestServer for the production or the staging gateway.
     */
    public static void setHost(String newHost) {
        host = newHost;
    }

    /**
     * An absolute URI is kept; a path such as "/captcha/1.png" is put after the host.
     */
    static String resolve(String uri) {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return uri;
        }
        return host + (uri.startsWith("/") ? "" : "/") + uri;
    }

    /**
     * Runs when subscribed: asks for the URI, then loads the picture from it.
     */
    public final Single getCaptchaImage(String arg) {
        return Single.fromCallable(new CaptchaUriCall(this)).flatMap(new CaptchaCallMapper(this, arg));
    }
}
