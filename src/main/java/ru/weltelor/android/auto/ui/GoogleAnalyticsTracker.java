/*
 * Sends login, custom-event and content-view callbacks to the g instance given to the constructor.
 * A login or custom event is built with d.a_2 by passing "Events" to a, then "Login" or the event
 * name to b, then the params to a. A content view first sets "&cd" on the tracker to a name, then
 * sends a d.d_2 built from a map of attributes.
 */
package ru.weltelor.android.auto.ui;

import android.text.TextUtils;

import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;

import java.util.HashMap;
import java.util.Map;

import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;
import ru.weltelor.android.utils.library.analytics.AnalyticsTracker;
import ru.weltelor.android.utils.library.analytics.LoginResult;

public final class GoogleAnalyticsTracker implements AnalyticsTracker {

    private g tracker;

    public GoogleAnalyticsTracker(g tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void trackLogin(LoginResult result) {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(result.method)) {
            params.put("Method", result.method);
        }

        // Success is added on every login, after the optional Method, as "true" or "false".
        params.put("Success", String.valueOf(result.success));

        tracker.a(new d.a_2()
                .a("Events")
                .b("Login")
                .a(params)
                .a());
    }

    @Override
    public final void trackEvent(AnalyticsEvent analyticsEvent) {
        tracker.a(new d.a_2()
                .a("Events")
                .b(analyticsEvent.name)
                .a(analyticsEvent.params)
                .a());
    }

    @Override
    public final void trackContentView(AnalyticsParamsBuilder params) {
        // Copying the attributes leaves the caller's map untouched, and the fixed keys below
        // replace any attribute with the same name.
        Map<String, String> localEventArgs =
                new HashMap<>(params.attributes);

        if (!TextUtils.isEmpty(params.contentId)) {
            localEventArgs.put("Content ID", params.contentId);
        }

        if (!TextUtils.isEmpty(params.contentType)) {
            localEventArgs.put("Content Type", params.contentType);
        }

        // A null or empty content name falls back to "Content View"; unlike id and type, the name
        // goes to the tracker under "&cd" instead of into the map.
        String name =
                TextUtils.isEmpty(params.contentName) ? "Content View" : params.contentName;
        tracker.a("&cd", name);

        tracker.a(new d.d_2().a(localEventArgs).a());
    }
}
