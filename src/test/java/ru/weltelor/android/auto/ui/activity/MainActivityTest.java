/*
 * Launches MainActivity through launch, which waits until the LoadingFragment has been replaced,
 * and clicks drawer items by their position after the header views. One test walks the sections:
 * search keeps a filled form, rubrics replace it, settings start Preferences, and an item on a
 * secondary screen returns to MainActivity with CLEAR_TOP. Another checks the two-press exit, and
 * the last reads the captured log to see that an opening by a sibling app was reported. Other test
 * classes call launch to get a loaded main screen.
 */
package ru.weltelor.android.auto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fragments.FeedbackFragment;
import ru.weltelor.android.auto.ui.fragments.LoadingFragment;
import ru.weltelor.android.auto.ui.fragments.RubricsFragment;
import ru.weltelor.android.auto.ui.fragments.SearchFormFragmentTest;

/**
 * The main screen's shell: the drawer's sections, leaving with back, the link a sibling app opens
 * it by.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void drawerItemsOpenTheirSections() throws Exception {
		final MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		int headers = drawer.getHeaderViewsCount();

		// "Поиск" (1) on the search form, with a field filled, keeps that form in place.
		SearchFormFragmentTest.waitForForm(main);
		SearchFormFragmentTest.choose(main, "__srub", "Иномарки");
		Fragment form = main.getContentFragment();
		drawer.performItemClick(null, headers + 1, 1);
		// assertSame checks identity: the very same fragment instance must remain, not an equal
		// new one.
		assertSame(form, main.getContentFragment());
		assertEquals(main.getString(R.string.title_search), main.getTitle().toString());

		// Rubrics (2) take the place of the content and load their counts from the server.
		drawer.performItemClick(null, headers + 2, 2);
		// The counts come from the server, so the list is polled until it has rows.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getContentFragment() instanceof RubricsFragment
						&& ((ListView) main.findViewById(R.id.list)).getCount() > 0;
			}
		});
		assertEquals(main.getString(R.string.title_rubrics), main.getTitle().toString());
		assertTrue(Screen.text(main.findViewById(R.id.list)).contains("Иномарки"));

		// Settings (14) open a screen of their own.
		drawer.performItemClick(null, headers + 14, 14);
		// Preferences is an activity of its own, so the check is on the intent MainActivity
		// started rather than on its content.
		assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// In a secondary screen an item goes back to the main screen, which shows its section.
		SecondaryActivity secondary = Robolectric.buildActivity(SecondaryActivity.class,
				SecondaryActivity.createIntent(main, RubricsFragment.class, null)).setup().get();
		drawer = (ListView) secondary.findViewById(R.id.left_drawer);
		// Position 13 after the headers; the last assertion expects the MainActivity started from
		// this intent to show FeedbackFragment.
		drawer.performItemClick(null, drawer.getHeaderViewsCount() + 13, 13);
		Intent intent = shadowOf(secondary).getNextStartedActivity();
		// CLEAR_TOP returns to the existing main screen instead of stacking a new one on top.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The intent is launched as a fresh MainActivity to show that it carries the section to
		// open.
		assertTrue(launch(intent).getContentFragment() instanceof FeedbackFragment);
	}

	@Test
	public void backLeavesOnTheSecondPress() throws Exception {
		MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Fast exit (off by default) would leave at once; PreferencesTest turns it on.
		main.onBackPressed();
		// The first press only warns with the close_attempt toast.
		assertEquals(main.getString(R.string.close_attempt), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void anOpeningBySiblingAppIsTracked() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("from", "news");
		launch(intent);
		String hits = "";
		// Collects every message logged under this tag, one per line, so a failed assertion shows
		// all hits.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			hits += item.msg + "\n";
		}
		// A hit must hold both the event action and a description that matches the "news" extra.
		assertTrue(hits, hits.contains("&ea=Opened by link") && hits.contains("Description=main_news"));
	}

	/** Starts the screen as the launcher does and waits, 10 s at most, until the app has loaded. */
	public static MainActivity launch(Intent intent) throws Exception {
		// setup takes the activity through create, start and resume and makes it visible before
		// the wait begins.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getContentFragment() != null && !(main.getContentFragment() instanceof LoadingFragment);
			}
		});
		return main;
	}
}
