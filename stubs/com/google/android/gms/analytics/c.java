package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics under its shortened name: makes the trackers.
 * Sends nothing.
 */
public final class c {

	private static c instance;

	/** dry run */
	public boolean d;

	public static synchronized c a(Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/**
	 * newTracker
	 */
	public g b() {
		return new g();
	}
}
