/*
 * Checks that the favourites section of MainActivity, opened as section 8 for the seeded user,
 * lists only the rubrics holding favourites, and that tapping one starts SecondaryActivity with
 * FavoritesFragment for that rubric. Each test signs in before it runs and signs out after it,
 * then waits for the app's tasks.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.adapters.CategoriesAdapter;
import ru.weltelor.android.auto.ui.activity.MainActivity;

/**
 * The favourites section lists the rubrics that hold the user's favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class FavRubricsFragmentTest {
	/**
	 * The server behind this rule answers the app's requests, and its held favourites decide which
	 * rubrics appear.
	 */
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Before
	public void signIn() {
		SignIn.seededUser();
	}

	@After
	public void signOut() throws Exception {
		SignIn.out();
		// Waiting for the app's tasks keeps sign-out work from running on into the next test.
		Wait.forAppTasks();
	}

	@Test
	public void rubricsWithFavouritesAreListedAndOneOpensItsFavourites() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				MainActivity.createIntent(RuntimeEnvironment.getApplication(), 8)).setup().get();
		// Rows arrive after the server answers, so both the fragment type and a non-empty list are
		// awaited before anything is read.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getContentFragment() instanceof FavRubricsFragment
						&& ((ListView) activity.findViewById(R.id.list)).getCount() > 0;
			}
		});
		ListView list = (ListView) activity.findViewById(R.id.list);
		String shown = Screen.text(list);
		assertTrue(shown, shown.contains("Иномарки"));
		// This check shows that the rubrics are filtered rather than all listed.
		assertTrue(shown, !shown.contains("Гидроциклы"));

		int position = 0;
		// Each row's title is a rubric path, so the loop finds the position of motors/foreign; it
		// has no bound, so that rubric must be listed.
		while (!"motors/foreign".equals(((CategoriesAdapter.Item) list.getItemAtPosition(position)).title)) {
			position++;
		}
		shadowOf(list).performItemClick(position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The intent wraps the fragment name and an inner argument bundle under these keys. The
		// rubric is read back from the inner bundle to prove the tap carried subrubric foreign.
		Bundle wrapper = intent.getBundleExtra("SecondaryActivity.fragment_args");
		assertEquals(FavoritesFragment.class.getName(), wrapper.getString("fragment"));
		RubricParams rubric = ((Bundle) wrapper.getParcelable("args")).getParcelable("RubricPath");
		assertEquals("foreign", rubric.subrubric);
	}
}
