/*
 * Signs the seeded user in, launches MainActivity and checks the drawer's header in two ways. One
 * test empties the stored profile and checks that the name and e-mail shown come from the
 * passport. The other checks that the header's menu signs the user out. The drawer is a ListView
 * whose header views are counted first, and item positions are given relative to them.
 */
package ru.weltelor.android.auto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.authorization.session.Profile;

/**
 * The account in the drawer's header: the profile the passport holds, and signing out.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDrawerActivityTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@After
	public void signOut() {
		// Runs after each test so that a later test doesn't start signed in.
		SignIn.out();
	}

	@Test
	public void theHeaderShowsTheProfileLoadedFromThePassport() throws Exception {
		SignIn.seededUser();
		// Nothing of the profile is kept yet: what the header shows comes from the passport.
		App.getAuthManager().store.saveProfile(new Profile());
		final MainActivity main = MainActivityTest.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The header fills only once the profile has been fetched, so the test polls until the
		// name has text.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView name = (TextView) main.findViewById(R.id.name);
				return name != null && name.getText().length() > 0;
			}
		});
		assertEquals("Иван Сергеевич Петров", ((TextView) main.findViewById(R.id.name)).getText().toString());
		assertEquals("ivan@example.ru", ((TextView) main.findViewById(R.id.email)).getText().toString());
	}

	@Test
	public void theHeadersMenuSignsOut() throws Exception {
		SignIn.seededUser();
		MainActivity main = MainActivityTest.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		int headers = drawer.getHeaderViewsCount();

		// Clicking the header frame swaps the drawer's items for the account menu: two items after
		// the headers, the second of them sign-out.
		main.findViewById(R.id.frame).performClick();
		assertEquals(headers + 2, drawer.getCount());
		assertEquals(main.getString(R.string.profile_logout), ((TextView) drawer.getAdapter().getView(headers + 1, null, drawer))
				.getText().toString());
		// Position headers + 1 is the sign-out item checked above.
		drawer.performItemClick(null, headers + 1, 1);

		assertFalse(App.isLoggedIn());
		assertNull(main.findViewById(R.id.name));
		assertNotNull(main.findViewById(R.id.auth_button));
		// After sign-out the guest's list comes back with 15 items after the headers, and the
		// header shows the sign-in button instead of the name.
		assertEquals(headers + 15, drawer.getCount());
	}
}
