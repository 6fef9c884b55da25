package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's Kit under its shortened name: a reporting part that c.a(Context, h...)
 * starts. Sends nothing.
 */
public abstract class h {

	/**
	 * Called once when Fabric starts the kit; does nothing unless overridden.
	 */
	public void start(Context context) {
	}
}
