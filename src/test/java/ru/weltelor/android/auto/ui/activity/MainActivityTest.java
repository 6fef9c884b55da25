package ru.weltelor.android.auto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fragments.LoadingFragment;
import ru.weltelor.android.auto.ui.fragments.RubricsFragment;

/**
 * The main screen's shell: the drawer's sections, leaving with back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void drawerItemsOpenTheirSections() throws Exception {
		final MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		final ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		int headers = drawer.getHeaderViewsCount();

		// Rubrics (2) replace the content in place and load their counts from the server.
		drawer.performItemClick(null, headers + 2, 2);
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getContentFragment() instanceof RubricsFragment
						&& ((ListView) main.findViewById(R.id.list)).getCount() > 0;
			}
		});
		assertEquals(main.getString(R.string.title_rubrics), main.getTitle().toString());
		System.out.println(Screen.text(main.findViewById(R.id.list)));

		// Settings (14) open their own screen.
		drawer.performItemClick(null, headers + 14, 14);
		assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backLeavesOnTheSecondPressOrAtOnceWithFastExit() throws Exception {
		MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.onBackPressed();
		assertEquals(main.getString(R.string.close_attempt), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(main.getString(R.string.pref_key_fast_exit), true).commit();
		main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** Starts the screen as the launcher does and waits, 10 s at most, until the app has loaded. */
	static MainActivity launch(Intent intent) throws Exception {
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
