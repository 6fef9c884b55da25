/*
 * Sends login, custom-event and content-view callbacks to EventLogger.logEvent as a name plus a
 * string map. A login is logged as "Login" with Success and, when non-empty, Method; a custom
 * event keeps its own name and params; a content view is logged as "Content View" with a copy of
 * the attributes plus any non-empty content type, name and id.
 */
package ru.weltelor.android.auto.ui;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.weltelor.android.utils.library.EventLogger;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;
import ru.weltelor.android.utils.library.analytics.AnalyticsTracker;
import ru.weltelor.android.utils.library.analytics.LoginResult;

public final class LibraryTracker implements AnalyticsTracker {

    @Override
    public final void trackLogin(LoginResult result) {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(result.method)) {
            params.put("Method", result.method);
        }

        params.put("Success", String.valueOf(result.success));

        EventLogger.logEvent("Login", params);
    }

    @Override
    public final void trackEvent(AnalyticsEvent analyticsEvent) {
        EventLogger.logEvent(analyticsEvent.name, analyticsEvent.params);
    }

    @Override
    public final void trackContentView(AnalyticsParamsBuilder params) {
        // The copy keeps the caller's map unchanged, and the three fixed keys override same-named
        // attributes; for example, an attribute "Content ID" = "x" becomes "42" when contentId is
        // "42".
        Map<String, String> localEventArgs =
                new HashMap<>(params.attributes);

        if (!TextUtils.isEmpty(params.contentType)) {
            localEventArgs.put("Content Type", params.contentType);
        }

        if (!TextUtils.isEmpty(params.contentName)) {
            localEventArgs.put("Content Name", params.contentName);
        }

        if (!TextUtils.isEmpty(params.contentId)) {
            localEventArgs.put("Content ID", params.contentId);
        }

        EventLogger.logEvent("Content View", localEventArgs);
    }
}
