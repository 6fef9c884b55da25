/*
 * Exercises the favourites of one rubric, shown in SecondaryActivity by CommonSearchResultFragment
 * wrapping FavoritesFragment. The tests cover notes shown beside entries, removal of several after
 * confirmation, a removal dialog left open across recreation, a search within favourites, and a
 * note written from an advert's details. Favourites are put into the server's held map before the
 * screen opens, keyed by advert id with the note as the value. The tests then read the same map
 * back to see what the app changed. The helpers build the activity, set it up and wait until its
 * RecyclerView has children.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.Held;
import ru.weltelor.android.auto.ui.activity.DialogActivity;
import ru.weltelor.android.auto.ui.activity.SecondaryActivity;

/**
 * The favourites of one rubric, removing several, searching inside them, a note.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Before
	public void signIn() {
		SignIn.seededUser();
	}

	@After
	public void signOut() throws Exception {
		SignIn.out();
		Wait.forAppTasks();
	}

	/**
	 * Builds the activity without setting it up, so a caller can keep the controller and recreate
	 * the activity later. A rubric string such as motors/foreign becomes the RubricParams for
	 * FavoritesFragment, which CommonSearchResultFragment wraps.
	 */
	private static ActivityController<SecondaryActivity> build(String rubric) {
		return Robolectric.buildActivity(SecondaryActivity.class,
				SecondaryActivity.createIntent(RuntimeEnvironment.getApplication(), CommonSearchResultFragment.class,
						CommonSearchResultFragment.wrapArguments(FavoritesFragment.class,
								FavoritesFragment.createArgs(RubricParams.fromRubricString(rubric)))));
	}

	private static SecondaryActivity open(String rubric) throws Exception {
		return shown(build(rubric).setup().get());
	}

	/**
	 * Waits for laid-out children rather than an adapter count, because the rows must exist as
	 * views before they are tapped or read. It returns the same activity for chaining.
	 */
	private static SecondaryActivity shown(final SecondaryActivity activity) throws Exception {
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(activity).getChildCount() > 0;
			}
		});
		return activity;
	}

	static RecyclerView list(SecondaryActivity activity) {
		return (RecyclerView) activity.findViewById(R.id.list);
	}

	@Test
	public void favouritesOfARubricAreListedWithTheirNotes() throws Exception {
		// Advert 5 gets a note before the screen opens, so its row must show that text. The RAV4
		// check shows that adverts outside the favourites are not listed.
		Held.favorites(server.server()).put(5L, "Узнать про ПТС");
		SecondaryActivity activity = open("motors/foreign");
		String shown = Screen.text(list(activity));
		assertTrue(shown, shown.contains("Toyota Camry, 2017"));
		assertTrue(shown, shown.contains("BMW X5, 2015"));
		assertTrue(shown, shown.contains("Узнать про ПТС"));
		assertFalse(shown, shown.contains("RAV4"));
	}

	@Test
	public void selectedFavouritesAreRemovedAfterConfirmation() throws Exception {
		Held.favorites(server.server()).put(1L, "");
		Held.favorites(server.server()).put(2L, "");
		final SecondaryActivity activity = open("motors/rus");
		// Both favourites must be loaded before selection begins, or the child indexes tapped
		// below would not match.
		assertEquals(2, list(activity).getAdapter().getItemCount());

		// Rows tapped after entering selection mode are marked for the remove action.
		shadowOf(activity).clickMenuItem(R.id.ab_my_select);
		list(activity).getChildAt(0).performClick();
		list(activity).getChildAt(1).performClick();
		assertTrue(Screen.tapAction(activity.getWindow().getDecorView(), R.id.ab_remove));
		// Removal waits for the confirmation dialog. A count of zero shows the list was refreshed,
		// and the map then shows that the server got both removals.
		Screen.confirm();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(activity).getAdapter().getItemCount() == 0;
			}
		});
		assertFalse(Held.favorites(server.server()).containsKey(1L));
		assertFalse(Held.favorites(server.server()).containsKey(2L));
	}

	@Test
	public void aRemovalLeftUnconfirmedAcrossARotationDoesNotBlockTheNextOne() throws Exception {
		Held.favorites(server.server()).put(1L, "");
		ActivityController<SecondaryActivity> controller = build("motors/rus").setup();
		SecondaryActivity activity = shown(controller.get());
		shadowOf(activity).clickMenuItem(R.id.ab_my_select);
		list(activity).getChildAt(0).performClick();
		assertTrue(Screen.tapAction(activity.getWindow().getDecorView(), R.id.ab_remove));
		// The first dialog is kept so that, after recreation, the test can prove a new dialog
		// appears and the action is not blocked.
		AlertDialog first = Screen.dialog();
		assertTrue(first.isShowing());

		// recreate() rebuilds the activity, as a rotation would, while the first dialog is still
		// up. The new activity must show its rows again before selecting.
		final SecondaryActivity rotated = shown(controller.recreate().get());
		shadowOf(rotated).clickMenuItem(R.id.ab_my_select);
		list(rotated).getChildAt(0).performClick();
		assertTrue(Screen.tapAction(rotated.getWindow().getDecorView(), R.id.ab_remove));
		assertNotSame(first, Screen.dialog());
		assertTrue(Screen.dialog().isShowing());
		// Confirming the second dialog must still remove advert 1 on the server.
		Screen.confirm();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Held.favorites(server.server()).containsKey(1L);
			}
		});
	}

	@Test
	public void aSearchInsideFavouritesShowsTheMatchingOnes() throws Exception {
		Held.favorites(server.server()).put(5L, "");
		final SecondaryActivity activity = open("motors/foreign");
		// The search form opens as a separate DialogActivity. Its intent is captured and the
		// activity built by hand, because Robolectric only records started activities.
		shadowOf(activity).clickMenuItem(R.id.ab_search);
		Intent formIntent = shadowOf(activity).getNextStartedActivity();
		final DialogActivity form = Robolectric.buildActivity(DialogActivity.class, formIntent).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.field(form, "Марка") != null;
			}
		});
		Screen.field(form, "Марка").performClick();
		Intent brands = shadowOf(form).getNextStartedActivity();
		// The brand picker is answered directly with the extras BrandId and BrandValue, as if
		// Toyota were picked.
		shadowOf(form).receiveResult(brands, Activity.RESULT_OK,
				new Intent().putExtra("BrandId", "2").putExtra("BrandValue", "Toyota"));
		form.findViewById(R.id.control_action_button).performClick();
		assertTrue(form.isFinishing());
		// The form's result is handed back to the list by hand. One remaining row shows that only
		// the Toyota favourite matched.
		shadowOf(activity).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(activity).getChildCount() == 1;
			}
		});
		String shown = Screen.text(list(activity));
		assertTrue(shown, shown.contains("Toyota Camry, 2017"));
		assertFalse(shown, shown.contains("BMW"));
		// The heading text confirms that the list now shows a search within favourites.
		assertTrue(Screen.text(activity.getWindow().getDecorView()).contains("Поиск по избранному"));
	}

	@Test
	public void aNoteIsAddedToAFavouriteFromItsDetails() throws Exception {
		// Advert 7 is a favourite with an empty note, and its details are opened directly rather
		// than through the list.
		Held.favorites(server.server()).put(7L, "");
		final SecondaryActivity details = Robolectric.buildActivity(SecondaryActivity.class,
				SecondaryActivity.createIntent(RuntimeEnvironment.getApplication(), AdvertisementFragment.class,
						AdvertisementFragment.createArgumentsById(7, RubricParams.fromRubricString("commercial/trucks"),
								false))).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.text(details.getWindow().getDecorView()).contains("Седельный тягач");
			}
		});
		// This menu item opens a dialog with an edit field, and the confirmed text becomes the
		// note.
		shadowOf(details).clickMenuItem(9);
		Screen.edit(Screen.dialog().getWindow().getDecorView()).setText("Спросить про ПТС");
		Screen.confirm();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.text(details.getWindow().getDecorView()).contains("Спросить про ПТС");
			}
		});
		// The note must reach both the details screen and the server's map under the same advert
		// id.
		assertEquals("Спросить про ПТС", Held.favorites(server.server()).get(7L));
	}
}
