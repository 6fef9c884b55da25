/*
 * Tests saved searches, listed for a signed-in user, and recent searches, each shown in a drawer
 * section. section opens the drawer section and waits until its text shows, and shownList finds
 * the visible list. Saved searches are seeded on the server with Held.addQuery, and recent ones
 * come from running a search through App's search controller. Rows are found by their text, then
 * tapped to run or long-tapped to select and delete. cleanUp signs out, waits for the app's tasks
 * and removes any advert a test put on the server.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.Held;
import ru.weltelor.android.auto.ui.activity.DialogActivity;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.activity.SecondaryActivity;
import ru.weltelor.android.auto.ui.services.SaveGuestQueries;

/**
 * Saved and recent searches.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonQueriesFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	/**
	 * Id of the advert a test added, removed from the server in cleanUp; tests that add none leave
	 * it unset.
	 */
	private long advert;

	@After
	public void cleanUp() throws Exception {
		SignIn.out();
		Wait.forAppTasks();
		Held.removeAdvert(server.server(), advert);
	}

	/** The section of the drawer at this position, once its list under the tabs shows a row. */
	static MainActivity section(int position, final String row) throws Exception {
		// Opens the main activity on the given drawer position. The wait holds until the pager's
		// text contains row, which callers take as the list having loaded.
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				MainActivity.createIntent(RuntimeEnvironment.getApplication(), position)).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.text(activity.findViewById(R.id.pager)).contains(row);
			}
		});
		return activity;
	}

	static ListView shownList(MainActivity activity) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.pager);
		// A ViewPager keeps neighbouring pages as children too, so the list returned is the one
		// that is shown and has rows; it is null when no page has such a list.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.list);
			if (list != null && list.isShown() && list.getChildCount() > 0) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void savedSearchShowsItsNewAdvertsAndRunsIt() throws Exception {
		SignIn.seededUser();
		long query = Held.addQuery(server.server(), "Снегоходы Yamaha", "moto", "snow", "Brand", "5");
		// counted last ten minutes ago; an advert has come since
		App.getQueryPreferences().saveCount(query, 0, System.currentTimeMillis() / 1000 - 600);
		// With a count of 0 stored ten minutes back, an advert added now counts as one new advert
		// since then, and the row shows it as 1.
		advert = Held.addAdvert(server.server(), "moto/snow", "Yamaha Viking, 2020", 5);
		final MainActivity activity = section(3, "Снегоходы Yamaha");
		final ListView list = shownList(activity);
		// The row's text is the name, the rubric line and the new-advert count. The count is
		// awaited because it may come after the row itself.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.text(list).contains("Снегоходы Yamaha\nСнегоходы, Yamaha\n1\n");
			}
		});
		int position = 0;
		// Rows are matched by their start because the list also holds other saved searches; there
		// is no bound, so the row must be present.
		while (!Screen.text(list.getChildAt(position)).startsWith("Снегоходы Yamaha")) {
			position++;
		}
		shadowOf(list).performItemClick(position);
		final SecondaryActivity results = Robolectric.buildActivity(SecondaryActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RecyclerView found = (RecyclerView) results.findViewById(R.id.list);
				return found != null && found.getChildCount() > 0;
			}
		});
		String shown = Screen.text(results.findViewById(R.id.list));
		assertTrue(shown, shown.contains("Yamaha Viking, 2020"));
		// Exactly one result shows that the saved search's rubric and filters were applied, not
		// just the rubric.
		assertEquals(1, ((RecyclerView) results.findViewById(R.id.list)).getAdapter().getItemCount());
	}

	@Test
	public void selectedSavedSearchesAreDeletedAfterConfirmation() throws Exception {
		SignIn.seededUser();
		Held.addQuery(server.server(), "Старый поиск", "motors", "rus");
		final MainActivity activity = section(3, "Старый поиск");
		final ListView list = shownList(activity);
		int position = 0;
		while (!Screen.text(list.getChildAt(position)).startsWith("Старый поиск")) {
			position++;
		}
		// The long tap is made by calling the listener directly, which starts selection.
		// Screen.tapAction must find action 2 on the decor, and the deletion happens only after
		// Screen.confirm.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		assertTrue(Screen.tapAction(activity.getWindow().getDecorView(), 2));
		Screen.confirm();
		// The wait needs the deleted row gone and another seeded search still listed, so an empty
		// or unloaded list does not pass.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.text(list).contains("Toyota до 2 млн") && !Screen.text(list).contains("Старый поиск");
			}
		});
		assertFalse(Held.queryNames(server.server()).contains("Старый поиск"));
	}

	/** Position of the list's row whose text starts with this line. */
	static int rowOf(ListView list, String first) {
		// A newline is required after the first line, so "Лодки" does not match a row whose first
		// line only begins with it. When no row matches, it throws with the list's whole text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screen.text(list.getChildAt(i)).startsWith(first + "\n")) {
				return i;
			}
		}
		throw new AssertionError(first + " not in " + Screen.text(list));
	}

	@Test
	public void aRecentSearchRunsAgain() throws Exception {
		// Running a search through the controller records it in the recent history, which section
		// 4 then lists.
		App.getSearchController().search(RubricParams.createFromRubrics("water", "boats"), new Params(), new DescParams());
		MainActivity activity = section(4, "Лодки");
		ListView list = shownList(activity);
		shadowOf(list).performItemClick(rowOf(list, "Лодки"));
		// The tap starts SecondaryActivity with a wrapper bundle that names the fragment class and
		// nests its args; the rubric is read from that nested bundle.
		Bundle wrapper = shadowOf(activity).getNextStartedActivity().getBundleExtra("SecondaryActivity.fragment_args");
		assertEquals(SearchResultFragment.class.getName(), wrapper.getString("fragment"));
		RubricParams rubric = ((Bundle) wrapper.getParcelable("args")).getParcelable("RubricParams");
		assertEquals("boats", rubric.subrubric);
	}

	@Test
	public void selectedRecentSearchesAreCleared() throws Exception {
		final int before = App.getSearchHistory().getQueriesCount();
		App.getSearchController().search(RubricParams.createFromRubrics("water", "hydros"), new Params(), new DescParams());
		// The first search must be in the history, with no save still running, before the second
		// search starts, so both rows are present when the list opens.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return App.getSearchHistory().getQueriesCount() > before
						&& !App.getSearchController().saveTask.hasRunning();
			}
		});
		App.getSearchController().search(RubricParams.createFromRubrics("water", "yachts"), new Params(), new DescParams());
		final MainActivity activity = section(4, "Катера и яхты");
		final ListView list = shownList(activity);
		int position = rowOf(list, "Катера и яхты");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		assertTrue(Screen.tapAction(activity.getWindow().getDecorView(), 1));
		Screen.confirm();
		// Only the selected recent search goes: "Катера и яхты" must disappear while "Гидроциклы"
		// stays.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.text(list).contains("Гидроциклы") && !Screen.text(list).contains("Катера и яхты");
			}
		});
	}

	@Test
	public void searchesSavedAsAGuestAreCopiedToTheAccount() throws Exception {
		// The query is added to the guest history before signing in, so it is still a guest search
		// when the account's section opens.
		App.getGuestHistory().addQuery("Катера до миллиона", RubricParams.createFromRubrics("water", "yachts"),
				new Params(), new DescParams());
		SignIn.seededUser();
		final MainActivity activity = section(3, "Toyota до 2 млн");
		// Item 3 may be missing until the menu is rebuilt after loading, so each poll invalidates
		// the options menu before looking for it.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				activity.supportInvalidateOptionsMenu();
				return shadowOf(activity).getOptionsMenu().findItem(3) != null;
			}
		});
		// The first confirm accepts the offer, and the second closes the list dialog that names
		// the guest searches. Robolectric only records started services, so the SaveGuestQueries
		// intent is run by hand to copy them to the server.
		shadowOf(activity).clickMenuItem(3);
		Screen.confirm();
		assertTrue(Screen.text(Screen.dialog().getListView()).contains("Катера до миллиона"));
		Screen.confirm();
		Intent copy = shadowOf(activity).getNextStartedService();
		Robolectric.buildService(SaveGuestQueries.class, copy).create().startCommand(0, 1);
		final ListView list = shownList(activity);
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.text(list).contains("Катера до миллиона");
			}
		});
		assertTrue(Held.queryNames(server.server()).contains("Катера до миллиона"));
	}

	@Test
	public void aSavedSearchOpensInTheFormToBeChanged() throws Exception {
		SignIn.seededUser();
		// Params after the rubric and subrubric come as name/value pairs: a brand and a lowest
		// year.
		Held.addQuery(server.server(), "КАМАЗы с 2015", "commercial", "trucks", "Brand", "4", "min_Year", "2015");
		MainActivity activity = section(3, "КАМАЗы с 2015");
		ListView list = shownList(activity);
		shadowOf(list).performItemClick(rowOf(list, "КАМАЗы с 2015"));
		final SecondaryActivity results = Robolectric.buildActivity(SecondaryActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RecyclerView found = (RecyclerView) results.findViewById(R.id.list);
				return found != null && found.getChildCount() > 0;
			}
		});
		// Menu item 8 on the results opens the search form in a DialogActivity. The wait holds
		// until the form shows the saved brand, and the rubric title shows the form was filled
		// from the saved search.
		shadowOf(results).clickMenuItem(8);
		final DialogActivity form = Robolectric.buildActivity(DialogActivity.class,
				shadowOf(results).getNextStartedActivity()).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.text(form.findViewById(android.R.id.list)).contains("КАМАЗ");
			}
		});
		String shown = Screen.text(form.findViewById(android.R.id.list));
		assertTrue(shown, shown.contains("Грузовые автомобили"));
	}
}
