/*
 * Checks the section listing the portal's other apps and web services. A pager holds one GridView
 * page for each kind, and tapping an item must start a view intent: the store page for an app that
 * is not installed, or the site for a web service. Sections 10 and 11 of MainActivity open the
 * pager on pages 0 and 1, which page() asserts before it reads that page's grid.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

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

/**
 * The portal's other apps and web services, as the server lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void anAppNotInstalledOpensTheStore() throws Exception {
		MainActivity main = open(10);
		GridView apps = page(main, 0);
		assertTrue(Screen.text(apps).contains("Недвижимость"));

		// The row view is made by the adapter and passed to the click handler with position and id
		// 2.
		apps.performItemClick(apps.getAdapter().getView(2, null, apps), 2, 2);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The app is not installed in the Robolectric environment, so the store's market URI is
		// expected.
		assertEquals("market://details?id=ru.weltelor.android.realty.r74", store.getDataString());
	}

	@Test
	public void aWebServiceOpensItsSite() throws Exception {
		MainActivity main = open(11);
		GridView web = page(main, 1);
		assertTrue(Screen.text(web).contains("Работа"));

		web.performItemClick(web.getAdapter().getView(1, null, web), 1, 1);
		Intent site = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://portal.example/job/", site.getDataString());
	}

	private static MainActivity open(int section) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				MainActivity.createIntent(RuntimeEnvironment.getApplication(), section)).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for the pager's adapter as well as the fragment type keeps page() from
				// reading an empty pager.
				return main.getContentFragment() instanceof MoreFragment
						&& ((ViewPager) main.findViewById(R.id.pager)).getAdapter() != null;
			}
		});
		return main;
	}

	/** The list of the pager's page at this position (0 apps, 1 web services), once shown. */
	private static GridView page(MainActivity main, int position) {
		// The current page is asserted first, which ties the section to the page. Idling the
		// looper then lets the pager create its page fragments.
		assertEquals(position, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment page : main.getContentFragment().getChildFragmentManager().getFragments()) {
			// Pages are told apart by the type argument each child fragment carries, and null is
			// returned when none matches.
			if (page.getArguments().getInt("type") == position) {
				return (GridView) page.getView().findViewById(android.R.id.list);
			}
		}
		return null;
	}
}
