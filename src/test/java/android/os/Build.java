/*
 * Gives the test class path an android.os.Build with only a nested VERSION class, whose static
 * SDK_INT is not final and starts at 0.
 */
package android.os;

/**
 * Test class path only. RxJava tells Android apart by reading Build.VERSION.SDK_INT through the
 * system class loader, outside Robolectric's sandbox, where android-all's class can't initialise
 * (its static block needs Android's natives). This one answers 0, "not Android", there; inside the
 * sandbox the app and the tests keep android-all's own Build.
 */
public class Build {

	public static class VERSION {

		public static int SDK_INT = 0;
	}
}
