/*
 * Opens Preferences the way a user does, through the drawer of a loaded MainActivity, and taps its
 * list rows by position: 0 picks the region, 1 switches fast exit and 2 switches the test server.
 * Every tap idles the main looper so the change has been applied before App is read. After each
 * test, backToTheDefaults puts App back on the main server and config id "74", so the next test
 * starts from them.
 */
package ru.weltelor.android.auto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.RegionPreferences;

/**
 * The settings screen, opened from the drawer: the test server, the region and fast exit.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@After
	public void backToTheDefaults() {
		App.setTestServer(false);
		App.setConfigId("74");
	}

	@Test
	public void theTestServerIsSwitchedOnAndOff() throws Exception {
		Preferences settings = open();
		// The first tap turns the test server on and the second turns it off again, so the base
		// URL flips between the two.
		tap(settings, 2);
		assertEquals("http://gateway.staging.example/service/api/car/", App.getBaseUrl());
		tap(settings, 2);
		assertEquals("https://gateway.example/service/api/car/", App.getBaseUrl());
	}

	@Test
	public void aChosenRegionBecomesTheAppsRegion() throws Exception {
		Preferences settings = open();
		tap(settings, 0);
		AlertDialog regions = (AlertDialog) ShadowDialog.getLatestDialog();
		// Row 1 of the region list must set both App's config id and the stored region to "66".
		regions.getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("66", App.getConfigId());
		assertEquals("66", RegionPreferences.getRegionId(settings));
	}

	@Test
	public void withFastExitTheFirstBackLeaves() throws Exception {
		// Turns fast exit on, then launches a new main screen, which reads the setting.
		tap(open(), 1);
		MainActivity main = MainActivityTest.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** Opens the settings through the drawer's item of the main screen. */
	private static Preferences open() throws Exception {
		MainActivity main = MainActivityTest.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, drawer.getHeaderViewsCount() + 14, 14);
		// The drawer click only starts an intent, so the activity is built from it by hand.
		return Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void tap(Preferences settings, int position) {
		settings.getListView().performItemClick(null, position, position);
		// Runs what the click posted to the main thread before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
