package com.a.a.a;

import android.util.Log;

/**
 * Stand-in for Answers' events handler under its shortened name: logs each session event that is
 * built. Sends nothing.
 */
public class e {

	static final String TAG = "Answers";

	/**
	 * Builds the event of builder and logs it; the two flags (send now, flush) change nothing here.
	 */
	public void a(z.a_2 builder, boolean sendNow, boolean flush) {
		Log.i(TAG, builder.a + " " + builder.d + " " + builder.e);
	}
}
