/*
 * Receives login results, events and screen views from the analytics code.
 */
package ru.weltelor.android.utils.library.analytics;

/**
 * One analytics service; Analytics hands every event and screen view to each tracker added to it.
 */
public interface AnalyticsTracker {
    void trackLogin(LoginResult result);

    void trackEvent(AnalyticsEvent event);

    void trackContentView(AnalyticsParamsBuilder params);
}
