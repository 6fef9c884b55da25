/*
 * Opens search results in a SecondaryActivity, waits for the list to fill, then saves the search
 * through the menu and a naming dialog; each test checks where the name ended up. A signed-in save
 * is confirmed by the sr_saved toast and then found among the names the server stores. A guest
 * save is found by polling App's guest history. The storage-full case first fills the guest
 * history to fifty queries so that the save is refused with a toast, and removes what it added
 * afterwards.
 */
package ru.weltelor.android.auto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.TempQuery;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.Held;
import ru.weltelor.android.auto.ui.activity.SecondaryActivity;
import ru.weltelor.android.auto.ui.fragments.CommonSearchResultFragment;

/**
 * The search on show is saved under a name, on the server when signed in, on the device
 * for a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveQueryDialogTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@After
	public void signOut() throws Exception {
		SignIn.out();
		// Waits for background tasks started by the sign-out, so they don't run into the next
		// test.
		Wait.forAppTasks();
	}

	/** Results of a search in a rubric, with the save dialog opened from the menu and named. */
	private static void saveFromResults(String rubric, String subrubric, String name) throws Exception {
		final SecondaryActivity activity = Robolectric.buildActivity(SecondaryActivity.class,
				SecondaryActivity.createIntent(RuntimeEnvironment.getApplication(), CommonSearchResultFragment.class,
						CommonSearchResultFragment.createArguments(1, RubricParams.createFromRubrics(rubric, subrubric),
								new Params(), new DescParams()))).setup().get();
		// Waits until the result list has rows, so the search has loaded before its menu is used.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
				return list != null && list.getChildCount() > 0;
			}
		});
		// Clicks the menu item with id 9, which opens the naming dialog that the next line fills.
		shadowOf(activity).clickMenuItem(9);
		((EditText) Screen.dialog().findViewById(R.id.et_str_value)).setText(name);
		Screen.confirm();
	}

	@Test
	public void aSignedInUsersSearchIsSavedOnTheServer() throws Exception {
		SignIn.seededUser();
		saveFromResults("motors", "rus", "Все отечественные");
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares the toast text with the sr_saved string, so the wait lasts until the
				// save has been answered.
				return RuntimeEnvironment.getApplication().getString(R.string.sr_saved).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(Held.queryNames(server.server()).contains("Все отечественные"));
	}

	@Test
	public void aGuestsSearchIsKeptOnTheDevice() throws Exception {
		saveFromResults("moto", "bikes", "Мотоциклы для лета");
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				for (TempQuery query : App.getGuestHistory().getQueries()) {
					if (query.getName().equals("Мотоциклы для лета")) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void aGuestWithAFullStorageIsTold() throws Exception {
		List<Integer> added = new ArrayList<>();
		// Adds queries from the current count up to 50, so the history holds exactly 50 whatever
		// earlier tests left; with 3 already there, 47 are added.
		for (int i = App.getGuestHistory().getQueriesCount(); i < 50; i++) {
			App.getGuestHistory().addQuery("Поиск " + i, RubricParams.createFromRubrics("motors", "rus"),
					new Params(), new DescParams());
			// Records 0, 1, 2, … with one entry per added query; this is the list passed to
			// removeQueries later.
			added.add(added.size());
		}
		try {
			saveFromResults("commercial", "trucks", "Грузовики");
			Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Any toast ends the wait, and the assertion below then checks that it was the
					// storage error.
					return ShadowToast.getTextOfLatestToast() != null;
				}
			});
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_max_storage_size_reached),
					ShadowToast.getTextOfLatestToast());
		} finally {
			// Runs even when the assertion fails, so the filled history doesn't carry over to
			// other tests.
			App.getGuestHistory().removeQueries(added);
		}
	}
}
