/*
 * Sends a named analytics event to FlurryAgent, attaching the parameter map only when it is not
 * null.
 */
package ru.weltelor.android.utils.library;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public final class EventLogger {
    public static void logEvent(String event, Map<String, String> params) {
        if (params != null)
            FlurryAgent.logEvent(event, params);
        else
            FlurryAgent.logEvent(event);
    }
}
