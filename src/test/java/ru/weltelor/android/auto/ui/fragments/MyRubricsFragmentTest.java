/*
 * Checks the section of MainActivity that groups the signed-in user's adverts by rubric. Tapping a
 * rubric row must open MyAdsFragment for it. For a banned user, the empty view shows a notice
 * whose button opens the site rules. One test switches the ban on at the server, and signOut
 * always switches it off, so the other tests see an allowed user.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import ru.weltelor.android.auto.server.Held;
import ru.weltelor.android.auto.ui.adapters.CategoriesAdapter;
import ru.weltelor.android.auto.ui.activity.MainActivity;

/**
 * My adverts by rubric, or the notice of a ban with the site rules behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRubricsFragmentTest {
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
		Held.ban(server.server(), false);
	}

	/**
	 * Opens section 7 and waits until the content is MyRubricsFragment and its view shows the
	 * given text: a rubric title, or the ban notice.
	 */
	private static MainActivity myAdverts(final String shown) throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				MainActivity.createIntent(RuntimeEnvironment.getApplication(), 7)).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getContentFragment() instanceof MyRubricsFragment
						&& Screen.text(activity.getContentFragment().getView()).contains(shown);
			}
		});
		return activity;
	}

	@Test
	public void myAdvertsAreCountedByRubricAndARubricOpensThem() throws Exception {
		// The Гидроциклы title is awaited as the sign that the rubric list has loaded.
		MainActivity activity = myAdverts("Гидроциклы");
		ListView list = (ListView) activity.findViewById(R.id.list);
		String shown = Screen.text(list);
		assertTrue(shown, shown.contains("Отечественные авто"));
		assertTrue(shown, shown.contains("Иномарки"));
		int position = 0;
		// The motors/rus row is found by its title and tapped. The started intent must carry
		// MyAdsFragment and the subrubric rus.
		while (!"motors/rus".equals(((CategoriesAdapter.Item) list.getItemAtPosition(position)).title)) {
			position++;
		}
		shadowOf(list).performItemClick(position);
		Bundle wrapper = shadowOf(activity).getNextStartedActivity().getBundleExtra("SecondaryActivity.fragment_args");
		assertEquals(MyAdsFragment.class.getName(), wrapper.getString("fragment"));
		RubricParams rubric = ((Bundle) wrapper.getParcelable("args")).getParcelable("RubricPath");
		assertEquals("rus", rubric.subrubric);
	}

	@Test
	public void aBannedUserIsShownTheSiteRules() throws Exception {
		Held.ban(server.server(), true);
		// The notice and button texts come from resources, so the test follows their current
		// wording.
		String notice = RuntimeEnvironment.getApplication().getString(R.string.my_list_banned_text);
		MainActivity activity = myAdverts(notice);
		View empty = activity.findViewById(R.id.empty);
		String button = RuntimeEnvironment.getApplication().getString(R.string.my_list_banned_button_text);
		clickText(empty, button);
		Intent rules = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rules.getAction());
		// Only the path is compared, so the host the app builds into the link does not affect the
		// test.
		assertEquals("/help/services/car/rules/", rules.getData().getPath());
	}

	/** Taps the shown view under root whose text is this. */
	static void clickText(View root, String text) {
		// The search does not stop at a match, so every text view under root with this text is
		// tapped, the root itself included.
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				clickText(((android.view.ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
