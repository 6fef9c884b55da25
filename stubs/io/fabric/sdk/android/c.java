package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric (the crash-reporting SDK's entry point) under its shortened name: starts the
 * kits it is given and logs them. Sends nothing.
 */
public final class c {

	private static final String TAG = "Fabric";

	private static c instance;

	/**
	 * Starts the kits on the first call; later calls are ignored.
	 */
	public static synchronized c a(Context context, h... kits) {
		if (instance == null) {
			instance = new c();
			for (h kit : kits) {
				Log.i(TAG, "start " + kit.getClass().getName());
				// Kits start synchronously here, on the calling thread; Fabric initializes them on
				// background threads.
				kit.start(context.getApplicationContext());
			}
		}
		return instance;
	}

	/**
	 * The started Fabric, or null before a(Context, h...).
	 */
	public static synchronized c a() {
		return instance;
	}
}
