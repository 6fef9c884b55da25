/*
 * Opens the result list directly in a SecondaryActivity through open, which builds the
 * CommonSearchResultFragment arguments from a rubric and a filter and waits until the first
 * adverts arrive. listOf reaches the inner SearchResultFragment through the common fragment's
 * child manager, and adverts reads the list straight from its SearchAdapter. Each test checks
 * paging, refresh, sorting, query edits, opening by number and favourites against that adapter
 * data. Server data is changed through Held and restored in finally blocks, so the changes end
 * with the test.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.Held;
import ru.weltelor.android.auto.ui.activity.DialogActivity;
import ru.weltelor.android.auto.ui.activity.SecondaryActivity;
import ru.weltelor.android.auto.ui.adapters.SearchAdapter;

/**
 * The result list, opened as MainActivity.openSearch opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void pagesFollowTheScrollAndALongListAsksToNarrowTheSearch() throws Exception {
		// Adds 45 adverts to the yachts rubric so that there are more than two pages; the returned
		// ids are used to remove them afterwards.
		List<Long> lots = Held.addAdverts(server.server(), "water/yachts", 45);
		try {
			SecondaryActivity screen = open(RubricParams.createFromRubrics("water", "yachts"), new Params());
			final SearchResultFragment list = listOf(screen);
			// The first request fills a single page of 20 rows.
			assertEquals(20, adverts(list).size());

			final RecyclerView view = (RecyclerView) screen.findViewById(R.id.list);
			scrollForTheSecondPage(view, list);
			View hint = screen.findViewById(R.id.specify_notification);
			// With 40 of the 45 rows loaded, the hint is visible and its text names the 40 shown.
			assertEquals(View.VISIBLE, hint.getVisibility());
			assertTrue(Screen.text(hint), Screen.text(hint).contains("Показаны 40 объявлений"));

			// Pull to refresh: the list starts again from a first page as the server now has it.
			Held.advert(server.server(), adverts(list).get(0).advId).put("opt_Title", "Лот 1, цена снижена");
			list.new RefreshListener().onRefresh();
			Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Waiting for exactly 20 shows that the two pages were replaced by one page,
					// not appended to.
					return adverts(list).size() == 20;
				}
			});
			assertEquals("Лот 1, цена снижена", adverts(list).get(0).optTitle);
			// and pages follow the scroll again
			scrollForTheSecondPage(view, list);
		} finally {
			// Removing the added adverts restores the rubric even when an assertion fails.
			Held.removeAdverts(server.server(), lots);
		}
	}

	/** Scrolls to the last row of the first page and waits until the second page is added. */
	private static void scrollForTheSecondPage(final RecyclerView view, final SearchResultFragment list) throws Exception {
		// Row 19 is the last row of the first 20.
		view.scrollToPosition(19);
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll measures and lays the view out at 480 by 800, so that the scroll takes
				// effect and the list can react to it.
				view.measure(0, 0);
				view.layout(0, 0, 480, 800);
				return adverts(list).size() == 40;
			}
		});
	}

	@Test
	public void thePriceSortReloadsTheListInPriceOrder() throws Exception {
		SecondaryActivity screen = open(RubricParams.createFromRubrics("motors", "foreign"), new Params());
		final SearchResultFragment list = listOf(screen);
		// The count is kept so that the wait can tell when the reloaded list is complete again.
		final int count = adverts(list).size();
		assertTrue(count > 2);

		SearchFormFragmentTest.menu(screen, 23);
		// The wait ends when the reloaded list reaches its old size; only then are the prices
		// compared.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adverts(list).size() == count;
			}
		});
		// Checks the order pairwise, so equal neighbouring prices pass and any drop fails.
		for (int i = 1; i < count; i++) {
			assertTrue(adverts(list).get(i - 1).price <= adverts(list).get(i).price);
		}
	}

	@Test
	public void aChangedQueryReplacesTheList() throws Exception {
		final SecondaryActivity screen = open(RubricParams.createFromRubrics("motors", "foreign"), new Params());
		final SearchResultFragment list = listOf(screen);
		assertTrue(adverts(list).size() >= 3);

		// Menu item 8 starts an activity for result; it is built as a DialogActivity and its form
		// is filled with the shared form helpers.
		SearchFormFragmentTest.menu(screen, 8);
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, edit).setup().get();
		SearchFormFragmentTest.waitForForm(dialog);
		SearchFormFragmentTest.enterRange(dialog, "Price", "", "2000000");
		dialog.findViewById(R.id.control_action_button).performClick();
		// Pressing the form's action button must finish the dialog activity, whose result intent
		// then carries the edited query back to the list screen.
		assertTrue(dialog.isFinishing());

		shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls until no advert is above the new price limit and at least one advert
				// remains, so a stale list cannot satisfy the condition.
				for (AdvShort advert : adverts(list)) {
					if (advert.price > 2000000) {
						return false;
					}
				}
				return adverts(list).size() > 0;
			}
		});
		// The title then reports the number of adverts loaded, as "Найдено: " followed by that
		// size.
		assertEquals("Найдено: " + adverts(list).size(), screen.getTitle().toString());
	}

	@Test
	public void anAdvertOpensByItsNumber() throws Exception {
		SecondaryActivity screen = open(RubricParams.createFromRubrics("motors", "foreign"), new Params());

		SearchFormFragmentTest.menu(screen, 10);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText number = SearchFormFragmentTest.find(dialog.getWindow().getDecorView(), EditText.class);
		// First an invalid number: the dialog must reject it with a toast and start no screen.
		number.setText("123456789012345678901");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the click before the toast and the started intent are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Неверный номер объявления", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		SearchFormFragmentTest.menu(screen, 10);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		number = SearchFormFragmentTest.find(dialog.getWindow().getDecorView(), EditText.class);
		number.setText("5");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf(screen).getNextStartedActivity();
		// The started intent names its fragment under the SecondaryActivity.fragment_class extra,
		// so the details screen is built from it like any other SecondaryActivity.
		assertEquals(AdvertisementFragment.class, details.getSerializableExtra("SecondaryActivity.fragment_class"));
		final SecondaryActivity advert = Robolectric.buildActivity(SecondaryActivity.class, details).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView title = (TextView) advert.findViewById(R.id.adv_title);
				return title != null && title.getText().length() > 0;
			}
		});
		assertEquals("BMW X5, 2015", ((TextView) advert.findViewById(R.id.adv_title)).getText().toString());
	}

	@Test
	public void theContextMenuAddsAndRemovesAFavourite() throws Exception {
		// A user is signed in for the menu actions and signed out in finally, whatever the
		// outcome.
		SignIn.seededUser();
		try {
			SecondaryActivity screen = open(RubricParams.createFromRubrics("commercial", "trucks"), new Params());
			final SearchResultFragment list = listOf(screen);
			final long id = adverts(list).get(0).advId;
			// The test works from either starting state: it toggles once and then back, so the
			// server ends as it began.
			final boolean starred = Held.favorites(server.server()).containsKey(id);

			chooseFromContextMenu(screen, starred ? "Удалить из избранного" : "Добавить в избранное");
			Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Both the server's favourites and the row's own flag must change before the
					// wait ends.
					return Held.favorites(server.server()).containsKey(id) != starred && adverts(list).get(0).favorite != starred;
				}
			});

			chooseFromContextMenu(screen, starred ? "Добавить в избранное" : "Удалить из избранного");
			Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return Held.favorites(server.server()).containsKey(id) == starred && adverts(list).get(0).favorite == starred;
				}
			});
		} finally {
			SignIn.out();
		}
	}

	/** Long-presses the first row and picks the item of its context menu. */
	private static void chooseFromContextMenu(SecondaryActivity screen, String item) {
		RecyclerView view = (RecyclerView) screen.findViewById(R.id.list);
		// A long press on the first laid-out row opens its context menu as a framework
		// AlertDialog, not the support one that the form uses.
		view.getChildAt(0).performLongClick();
		SearchFormFragmentTest.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), item);
	}

	static SecondaryActivity open(RubricParams rubric, Params filter) throws Exception {
		final SecondaryActivity screen = Robolectric.buildActivity(SecondaryActivity.class,
				SecondaryActivity.createIntent(RuntimeEnvironment.getApplication(), CommonSearchResultFragment.class,
						CommonSearchResultFragment.createArguments(1, rubric, filter, new DescParams()))).setup().get();
		// Waits until the inner list fragment exists and holds adverts, so callers can read the
		// adverts at once; an empty result never satisfies this condition.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SearchResultFragment list = listOf(screen);
				return list != null && adverts(list).size() > 0;
			}
		});
		return screen;
	}

	/** The adverts that the list shows. */
	static List<AdvShort> adverts(SearchResultFragment list) {
		// Reads the adapter's advertisements field directly, so it reflects exactly what the
		// adapter holds; the fragment's view must already exist.
		return ((SearchAdapter) ((RecyclerView) list.getView().findViewById(R.id.list)).getAdapter()).advertisements;
	}

	static SearchResultFragment listOf(SecondaryActivity screen) {
		CommonSearchResultFragment common = (CommonSearchResultFragment) screen.getContentFragment();
		// Returns null while the content fragment is absent, which lets wait conditions poll
		// before the screen is ready; the inner list sits in the common fragment's child manager
		// under R.id.list_frag.
		return common == null ? null : (SearchResultFragment) common.getChildFragmentManager().findFragmentById(R.id.list_frag);
	}
}
