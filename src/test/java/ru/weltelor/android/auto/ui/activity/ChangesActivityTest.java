/*
 * Seeds the version preferences with an older version code, launches MainActivity and expects it
 * to start ChangesActivity and store the newer version code. The test then builds ChangesActivity
 * from the started intent and waits for its ChangesFragment. It checks that the text begins with
 * the newest version's heading and that the OK button closes the screen. startServer reuses any
 * auto.server that is already set.
 */
package ru.weltelor.android.auto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.StandInServer;
import ru.weltelor.android.auto.ui.fragments.ChangesFragment;

/**
 * "What's new": the first start after an upgrade lists the changes since the version the user had.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangesActivityTest {
	/**
	 * Only a start that loads the app checks the stored version, so this test has a sandbox of its
	 * own (an instrumented package of its own), where App starts afresh. It talks to the server
	 * that the other tests' sandbox runs, if there is one, so that they keep theirs.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		// The empty default makes a missing property count the same as an empty one.
		if (System.getProperty("auto.server", "").isEmpty()) {
			System.setProperty("auto.server", StandInServer.start(0).baseUrl());
		}
	}

	@Test
	@Config(instrumentedPackages = "changes.after.upgrade")
	public void theFirstStartAfterAnUpgradeShowsWhatIsNew() throws Exception {
		// Version 2.3.0 ran on this device before.
		App.getVersionPreferences().getPreferences().edit().putInt("v", 1).putInt("app_version", 2003000).commit();
		MainActivity main = MainActivityTest.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// getNextStartedActivity consumes the intent; it returns null if nothing was started, and
		// getComponent would then throw.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2004001, App.getVersionPreferences().getAppVersion());

		final ChangesActivity changes = Robolectric.buildActivity(ChangesActivity.class, intent).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for ChangesFragment to become the content before the text is read.
				return changes.getContentFragment() instanceof ChangesFragment;
			}
		});
		String shown = Screen.text(changes.findViewById(R.id.changes_text));
		// The assertion message carries the whole text, so a failure shows what was on screen.
		assertTrue(shown, shown.startsWith("Версия 2.4.1\n• "));
		changes.findViewById(R.id.changes_ok).performClick();
		assertTrue(changes.isFinishing());
	}
}
