package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker under its shortened name: logs each hit with the values
 * set on it. Sends nothing.
 */
public class g {

	static final String TAG = "GoogleAnalytics";

	private final Map<String, String> values = new HashMap<String, String>();

	/**
	 * set: the value goes with every later hit.
	 */
	public void a(String key, String value) {
		values.put(key, value);
	}

	/**
	 * send
	 */
	public void a(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(values);
		all.putAll(hit);
		Log.i(TAG, "hit " + all);
	}
}
