package ru.weltelor.android.auto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.Served;

/**
 * The forced update: once the server refuses this app's version (error 400), the next section
 * that loads replaces the task with the update screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UnsupportedActivityTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void aRefusedVersionLeadsToTheUpdateScreen() throws Exception {
		// Feedback (13) loads nothing from the car API, so no call of its runs into the refusal.
		final MainActivity main = MainActivityTest.launch(MainActivity.createIntent(RuntimeEnvironment.getApplication(), 13));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		Intent intent;
		Served.refuseAppVersion(server.server(), true);
		try {
			// Rubrics load from the car API.
			drawer.performItemClick(null, drawer.getHeaderViewsCount() + 2, 2);
			Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// peek leaves the intent in place, so getNextStartedActivity can take it after
					// the wait.
					return shadowOf(main).peekNextStartedActivity() != null;
				}
			});
			intent = shadowOf(main).getNextStartedActivity();
		} finally {
			Served.refuseAppVersion(server.server(), false);
		}
		assertEquals(UnsupportedActivity.class.getName(), intent.getComponent().getClassName());
		// The whole flags value is compared, so no other flag may be set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());

		UnsupportedActivity unsupported = Robolectric.buildActivity(UnsupportedActivity.class, intent).setup().get();
		TextView email = (TextView) unsupported.findViewById(R.id.email);
		assertEquals("support@cars.example", email.getText().toString());
		// Tapping the address starts a mailto intent for it.
		email.performClick();
		assertEquals("mailto:support@cars.example", shadowOf(unsupported).getNextStartedActivity().getDataString());
		unsupported.findViewById(R.id.update).performClick();
		// The update button opens the store details page for this app's package name.
		assertEquals("market://details?id=" + unsupported.getPackageName(),
				shadowOf(unsupported).getNextStartedActivity().getDataString());
	}
}
