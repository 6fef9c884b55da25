package ru.weltelor.android.auto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the paused main looper, up to 10 s, until a condition holds; background tasks and Rx io
 * threads deliver to it meanwhile.
 */
public final class Wait {

	private Wait() {
	}

	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met within 10 s");
	}
}
