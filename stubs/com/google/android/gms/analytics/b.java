package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' ExceptionReporter under its shortened name: logs an uncaught
 * exception as a fatal exception hit on the tracker, then hands it on to the previous handler.
 */
public class b implements Thread.UncaughtExceptionHandler {

	private final g tracker;
	private final Thread.UncaughtExceptionHandler previous;

	/**
	 * The context is ignored here; Google Analytics uses it to parse exception descriptions.
	 */
	public b(g tracker, Thread.UncaughtExceptionHandler previous, Context context) {
		this.tracker = tracker;
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "exception");
		hit.put("&exd", thread.getName() + ": " + throwable);
		hit.put("&exf", "1");
		tracker.a(hit);
		Log.e(g.TAG, "uncaught exception", throwable);
		if (previous != null) {
			previous.uncaughtException(thread, throwable);
		}
	}
}
