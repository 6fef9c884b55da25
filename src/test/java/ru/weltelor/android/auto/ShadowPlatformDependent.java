package ru.weltelor.android.auto;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test set-up: RxJava 1 reads Build.VERSION through the system class loader, where the real
 * android-all on the test class path cannot initialise it (its native SystemProperties is not
 * there); this hands RxJava the sandbox's Build.VERSION instead. robolectric.properties names it.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

	@Implementation
	protected static int resolveAndroidApiVersion() {
		return Build.VERSION.SDK_INT;
	}
}
