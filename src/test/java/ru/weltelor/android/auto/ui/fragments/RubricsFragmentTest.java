package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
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

import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.activity.SecondaryActivity;

@RunWith(RobolectricTestRunner.class)
public class RubricsFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void aRubricOpensItsAdverts() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				MainActivity.createIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
		final int[] n = new int[1];
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (++n[0] % 100 == 0) { System.out.println("FRAG " + main.getContentFragment() + " " + ru.weltelor.android.auto.App.isUnavailable());
				for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { if (e.getKey().getName().contains("AsyncTask") || e.getKey().getName().contains("pool")) { System.out.println(e.getKey()); for (StackTraceElement el : e.getValue()) System.out.println("   " + el); } } }
				return main.getContentFragment() instanceof RubricsFragment
						&& ((ListView) main.findViewById(R.id.list)).getCount() > 0;
			}
		});
		ListView list = (ListView) main.findViewById(R.id.list);
		System.out.println("COUNT " + list.getCount());
		for (int i = 0; i < list.getCount(); i++) System.out.println("ITEM " + list.getAdapter().getItem(i));
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		System.out.println("INTENT " + intent);
		final SecondaryActivity results = Robolectric.buildActivity(SecondaryActivity.class, intent).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RecyclerView view = (RecyclerView) results.findViewById(R.id.list);
				return view != null && view.getAdapter().getItemCount() > 0;
			}
		});
		RecyclerView view = (RecyclerView) results.findViewById(R.id.list);
		System.out.println("RESULTS " + view.getAdapter().getItemCount() + " title " + results.getTitle());
	}
}
