/*
 * Keeps one shared list of trackers and fans each event and screen view out to all of them, in the
 * order they were added.
 */
package ru.weltelor.android.utils.library.analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide analytics: every event and screen view goes to each added tracker.
 */
public final class Analytics {
    private static final Analytics instance = new Analytics();

    /**
     * Copy-on-write, so dispatch loops need no lock and a tracker added during a dispatch only
     * sees later calls; adding the same tracker twice makes it receive everything twice.
     */
    private final List<AnalyticsTracker> trackers = new CopyOnWriteArrayList<>();

    public static Analytics getInstance() {
        return instance;
    }

    public void addTracker(AnalyticsTracker tracker) {
        trackers.add(tracker);
    }

    /**
     * Sends the event to every tracker; logEvent, trackEvent and send are the same call.
     */
    public void track(AnalyticsEvent event) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackEvent(event);
        }
    }

    public void logEvent(AnalyticsEvent event) {
        track(event);
    }

    public void trackEvent(AnalyticsEvent event) {
        track(event);
    }

    public void send(AnalyticsEvent event) {
        track(event);
    }

    /**
     * Sends the screen view to every tracker.
     */
    public void trackScreen(AnalyticsParamsBuilder params) {
        // Fills the empty content fields before any tracker reads them, which changes the caller's
        // builder.
        params.build();
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackContentView(params);
        }
    }

    public void send(AnalyticsParamsBuilder params) {
        trackScreen(params);
    }

}
