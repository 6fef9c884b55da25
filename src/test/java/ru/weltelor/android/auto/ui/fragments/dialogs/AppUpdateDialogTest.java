/*
 * Starts MainActivity against a server that announces a newer app version and waits until an
 * AlertDialog with the announcement text is showing. It then presses the dialog's positive button
 * and checks that the next started activity views the app's own store page. The auto.server
 * property is saved before the class runs and set back after it, so later test classes see the
 * value it had before this one.
 */
package ru.weltelor.android.auto.ui.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.server.Served;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.activity.MainActivityTest;

/**
 * The announcement of a newer app version that the service info names, with the way to the store.
 * <p>
 * App reads the service info once, at its start. So the test has a sandbox of its own (an
 * instrumented package of its own), where App starts afresh, with a server of its own that
 * announces the new version; the server of the other tests is named again afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateDialogTest {
	/**
	 * Value of auto.server before this class ran; it is null when the property was unset, and then
	 * nothing is restored.
	 */
	private static String sharedServer;

	@Rule
	public StandInServerRule server = new StandInServerRule();

	@BeforeClass
	public static void keepSharedServer() {
		sharedServer = System.getProperty("auto.server");
	}

	@AfterClass
	public static void restoreSharedServer() {
		if (sharedServer != null) {
			System.setProperty("auto.server", sharedServer);
		}
	}

	@Test
	@Config(instrumentedPackages = "announcement")
	public void aNewerVersionIsAnnouncedAndLeadsToTheStore() throws Exception {
		Served.announceVersion(server.server(), 2005000);
		MainActivity main = MainActivityTest.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The dialog appears some time after launch, so the test polls until the latest dialog is
		// an AlertDialog and is showing before reading it.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String shown = Screen.text(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Доступна новая версия"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending tasks so that the activity start caused by the click is
		// recorded before getNextStartedActivity reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
	}
}
