package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FavRubricsFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Before
	public void signIn() {
		SignIn.seededUser();
	}

	@After
	public void signOut() {
		SignIn.out();
	}

	@Test
	public void favouritesAreListedByRubric() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				MainActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 8)).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getContentFragment() instanceof FavRubricsFragment
						&& ((ListView) activity.findViewById(R.id.list)).getCount() > 0;
			}
		});
		ListView list = (ListView) activity.findViewById(R.id.list);
		System.out.println("COUNT " + list.getCount());
	}
}
