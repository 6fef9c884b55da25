/*
 * Opens the main screen on its rubric list, finds the row for the Иномарки rubric, reads the count
 * shown on that row and clicks it. The activity that the click starts is then built from the
 * recorded intent and checked for its title and its adverts, and the number of adverts in its list
 * must equal that count. Data arrives asynchronously, so each step waits on a polled condition.
 * The result screen is read through SearchResultFragmentTest's helpers, which reach the adapter
 * directly.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.activity.SecondaryActivity;

/**
 * The rubrics with their counts, and a rubric opened as a search.
 */
@RunWith(RobolectricTestRunner.class)
public class RubricsFragmentTest {
	/**
	 * JUnit applies this rule around each test method.
	 */
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void aRubricOpensItsAdverts() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				MainActivity.createIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both checks are needed: the content fragment may still be another one, and the
				// list can exist before its rows arrive.
				return main.getContentFragment() instanceof RubricsFragment
						&& ((ListView) main.findViewById(R.id.list)).getCount() > 0;
			}
		});
		ListView list = (ListView) main.findViewById(R.id.list);
		String count = null;
		for (int i = 0; i < list.getCount(); i++) {
			// getView with a null convertView inflates a fresh row, so each row's text can be read
			// even when the list has not laid it out.
			String row = Screen.text(list.getAdapter().getView(i, null, list));
			// A row reads as the rubric name, a line break, then its count; a row "Иномарки\n12"
			// leaves count as "12".
			if (row.startsWith("Иномарки\n")) {
				count = row.substring("Иномарки\n".length()).trim();
				shadowOf(list).performItemClick(i);
			}
		}

		// Robolectric records the started intent instead of launching it, so the result activity
		// is built from that intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		final SecondaryActivity results = Robolectric.buildActivity(SecondaryActivity.class, intent).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RecyclerView view = (RecyclerView) results.findViewById(R.id.list);
				return view != null && view.getAdapter().getItemCount() > 0;
			}
		});
		RecyclerView view = (RecyclerView) results.findViewById(R.id.list);
		assertEquals("Иномарки", results.getTitle().toString());
		String shown = Screen.text(view);
		assertTrue(shown, shown.contains("Toyota Camry, 2017") && shown.contains("BMW X5, 2015"));
		assertTrue(shown, !shown.contains("LADA"));
		// The count shown on the rubric row must match the number of adverts loaded into the
		// result list.
		assertEquals(count, String.valueOf(SearchResultFragmentTest.adverts(SearchResultFragmentTest.listOf(results)).size()));
	}
}
