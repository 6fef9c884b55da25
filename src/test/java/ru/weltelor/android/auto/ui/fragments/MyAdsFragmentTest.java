/*
 * Tests the user's own-adverts list against a server started by the test rule. Each test seeds
 * adverts through Held, opens the list for one rubric, drives selection, dialogs and forms, and
 * then polls both the server's stored advert fields and the visible rows. The helpers depend on
 * one another: open waits for the list, row finds a row by title, and select uses row. Every
 * advert made through own is recorded so that signOut can remove it, which keeps the exact row
 * counts in later tests true.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
 * My adverts of one rubric, prolonged, hidden, shown again, deleted, searched.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAdsFragmentTest {
	/**
	 * Gives each test the server that Held reads and changes through server.server().
	 */
	@Rule
	public StandInServerRule server = new StandInServerRule();

	/**
	 * Ids of adverts created during the current test. They are removed in signOut.
	 */
	private final List<Long> added = new ArrayList<>();

	@Before
	public void signIn() {
		SignIn.seededUser();
	}

	/**
	 * Waits for app tasks after signing out and before deleting adverts. Leftover adverts would
	 * change the row counts that open waits for.
	 */
	@After
	public void signOut() throws Exception {
		SignIn.out();
		Wait.forAppTasks();
		for (long id : added) {
			Held.removeAdvert(server.server(), id);
		}
	}

	/**
	 * Creates an advert owned by the signed-in user and records its id for cleanup. visible sets
	 * its starting visibility.
	 */
	private long own(String rubric, String title, boolean visible) {
		long id = Held.addOwnAdvert(server.server(), rubric, title, 6, visible);
		added.add(id);
		return id;
	}

	/**
	 * Hosts MyAdsFragment inside CommonSearchResultFragment for the given rubric. Blocks until the
	 * list has exactly rows laid-out children, so rows must match what fits on screen, not the
	 * total number of adverts.
	 */
	private static SecondaryActivity open(String rubric, final int rows) throws Exception {
		final SecondaryActivity activity = Robolectric.buildActivity(SecondaryActivity.class,
				SecondaryActivity.createIntent(RuntimeEnvironment.getApplication(), CommonSearchResultFragment.class,
						CommonSearchResultFragment.wrapArguments(MyAdsFragment.class,
								MyAdsFragment.newArgs(RubricParams.fromRubricString(rubric))))).setup().get();
		// Checks list for null first, because the view may not exist yet while the fragment is
		// loading.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(activity) != null && list(activity).getChildCount() == rows;
			}
		});
		return activity;
	}

	/**
	 * Looks up the list each time it is called, so it returns null until the view exists.
	 */
	static RecyclerView list(SecondaryActivity activity) {
		return (RecyclerView) activity.findViewById(R.id.list);
	}

	/** The row that shows this title. */
	static View row(SecondaryActivity activity, String title) {
		// Only children that are currently laid out are searched. The match is by substring, so
		// "ПАЗ 3205" finds "ПАЗ 3205, 2014", and the first row that contains the title wins.
		RecyclerView list = list(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screen.text(list.getChildAt(i)).contains(title)) {
				return list.getChildAt(i);
			}
		}
		// Puts the whole list text in the failure message.
		throw new AssertionError(title + " not in " + Screen.text(list));
	}

	/** Selects the rows with these titles through the menu's selection mode, then taps an action. */
	static void select(SecondaryActivity activity, int action, String... titles) {
		// Menu item 11 is clicked before any row, so each performClick toggles a selection rather
		// than opening the advert.
		shadowOf(activity).clickMenuItem(11);
		for (String title : titles) {
			row(activity, title).performClick();
		}
		// Fails the test if the action id was not found among the actions on screen.
		assertTrue(Screen.tapAction(activity.getWindow().getDecorView(), action));
	}

	@Test
	public void myAdvertsOfARubricShowTheirState() throws Exception {
		// Uses two adverts that already exist in the seed data for this rubric, not adverts made
		// by own.
		SecondaryActivity activity = open("motors/rus", 2);
		assertTrue(Screen.text(row(activity, "Granta, 2012")).contains("Отклонено: Объявление размещено не в той рубрике"));
		assertTrue(Screen.text(row(activity, "Niva Legend, 2010")).contains("Истекло"));
	}

	@Test
	public void selectedAdvertsAreProlongedForTheChosenPeriod() throws Exception {
		final long id = own("commercial/buses", "ПАЗ 3205, 2014", true);
		// Reads the expiry before the action runs, so the poll below can compare against it.
		final long validUntil = (Long) Held.advert(server.server(), id).get("DateValid");
		SecondaryActivity activity = open("commercial/buses", 1);
		select(activity, 15, "ПАЗ 3205");
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.dialog() != null && Screen.dialog().isShowing();
			}
		});
		android.widget.ListView periods = Screen.dialog().getListView();
		int month = 0;
		// Finds the index of the period by its label, so the test does not depend on the order of
		// the list.
		while (!"Месяц".equals(periods.getAdapter().getItem(month).toString())) {
			month++;
		}
		// Passes the same index as both the position and the id of the clicked item.
		periods.performItemClick(periods.getChildAt(month), month, month);
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Expects exactly 30 × 86400 = 2,592,000 added to the stored value.
				return (Long) Held.advert(server.server(), id).get("DateValid") == validUntil + 30 * 86400;
			}
		});
	}

	@Test
	public void selectedAdvertsAreHidden() throws Exception {
		final long id = own("commercial/buses", "ЛиАЗ 5292, 2016", true);
		final SecondaryActivity activity = open("commercial/buses", 1);
		select(activity, 14, "ЛиАЗ 5292");
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The server stores IsVisible as a Long, so equals is used with Long.valueOf. An
				// Integer 0 would not be equal.
				return Long.valueOf(0).equals(Held.advert(server.server(), id).get("IsVisible"));
			}
		});
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The server change is checked first, then the row's label, which appears only
				// after the list refreshes.
				return Screen.text(row(activity, "ЛиАЗ 5292")).contains("Скрыто");
			}
		});
	}

	@Test
	public void hiddenAdvertsAreShownAgainWithinTheFreeLimit() throws Exception {
		final long id = own("commercial/buses", "Нефаз 5299, 2012", false);
		SecondaryActivity activity = open("commercial/buses", 1);
		select(activity, 13, "Нефаз 5299");
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Long.valueOf(1).equals(Held.advert(server.server(), id).get("IsVisible"));
			}
		});
	}

	@Test
	public void aHiddenAdvertBeyondTheFreeLimitStaysHidden() throws Exception {
		// with the RAV4 of the seed, ten public adverts: the free limit
		for (int i = 0; i < 9; i++) {
			own("commercial/special", "Экскаватор " + i, true);
		}
		long id = own("commercial/buses", "Нефаз 5299, 2012", false);
		SecondaryActivity activity = open("commercial/buses", 1);
		select(activity, 13, "Нефаз 5299");
		// Waits for any toast, then checks its text below.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertTrue(ShadowToast.getTextOfLatestToast(),
				ShadowToast.getTextOfLatestToast().startsWith("Можно разместить не более 10 объявлений"));
		// Compares with 0L so that the boxed Long stored by the server matches.
		assertEquals(0L, Held.advert(server.server(), id).get("IsVisible"));
	}

	@Test
	public void selectedAdvertsAreDeletedAfterConfirmation() throws Exception {
		final long id = own("commercial/buses", "Газель, 2010", true);
		final SecondaryActivity activity = open("commercial/buses", 1);
		select(activity, 16, "Газель, 2010");
		// The deletion waits for confirmation, so it is answered before the poll.
		Screen.confirm();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions are needed: the advert is gone from the server and its row is
				// gone from the list.
				return Held.advert(server.server(), id) == null && !Screen.text(list(activity)).contains("Газель");
			}
		});
	}

	@Test
	public void theNextPageOfMyAdvertsIsInsertedAfterTheRowsShown() throws Exception {
		for (int i = 1; i <= 25; i++) {
			own("commercial/buses", "Автобус " + i, true);
		}
		// pages of 20; three rows fit on the screen
		final RecyclerView list = list(open("commercial/buses", 3));
		final List<List<Integer>> inserted = new ArrayList<>();
		// The observer is registered before the scroll, so the insert of the next page is
		// recorded.
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				inserted.add(Arrays.asList(positionStart, itemCount));
			}
		});
		// Scrolling to position 19, the last item of the first page, triggers loading of the next
		// page.
		list.scrollToPosition(19);
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll measures and lays out the list again, so the scroll is applied and
				// newly loaded rows are bound.
				list.measure(0, 0);
				list.layout(0, 0, 480, 800);
				return list.getAdapter().getItemCount() == 25;
			}
		});
		// With 25 adverts and pages of 20, exactly one insert is expected, at position 20 with 5
		// items.
		assertEquals(Arrays.asList(Arrays.asList(20, 5)), inserted);
	}

	@Test
	public void aSearchInsideMyAdvertsShowsTheMatchingOnes() throws Exception {
		own("commercial/small", "ГАЗель Next, 2019", true);
		long lada = own("commercial/small", "LADA Largus, 2015", true);
		// Gives the Largus a different brand value, so the brand filter below excludes it.
		Held.advert(server.server(), lada).put("Brand", 1L);
		final SecondaryActivity activity = open("commercial/small", 2);
		shadowOf(activity).clickMenuItem(8);
		// The menu click only starts an activity. The test builds the form itself from that
		// intent.
		Intent formIntent = shadowOf(activity).getNextStartedActivity();
		final DialogActivity form = Robolectric.buildActivity(DialogActivity.class, formIntent).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.field(form, "Марка") != null;
			}
		});
		Screen.field(form, "Марка").performClick();
		// Answers the picker that the field click started, so it must follow that click.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("BrandId", "6").putExtra("BrandValue", "ГАЗ"));
		form.findViewById(R.id.control_action_button).performClick();
		// Hands the form's result back as if it had finished, and the list reloads with the
		// filter.
		shadowOf(activity).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Of the two adverts, only the one with the chosen brand should remain.
				return list(activity).getChildCount() == 1;
			}
		});
		assertTrue(Screen.text(list(activity)).contains("ГАЗель Next, 2019"));
	}
}
