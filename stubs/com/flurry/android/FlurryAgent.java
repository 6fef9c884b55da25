package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry Analytics' FlurryAgent: logs the sessions and events it is given and sends
 * nothing.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/**
	 * The key is only logged; FlurryAgent itself starts reporting with it.
	 */
	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init " + apiKey);
	}

	public static void setReportLocation(boolean reportLocation) {
		Log.i(TAG, "report location " + reportLocation);
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		Log.i(TAG, event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.i(TAG, event + " " + params);
	}
}
