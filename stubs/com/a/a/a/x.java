package com.a.a.a;

import android.util.Log;

/**
 * Stand-in for Answers' SessionAnalyticsManager under its shortened name: logs the events it is
 * given, directly or through its handler b_3. Sends nothing.
 */
public class x {

	public final e b_3 = new e();

	public void a(d event) {
		Log.i(e.TAG, event.toString());
	}
}
