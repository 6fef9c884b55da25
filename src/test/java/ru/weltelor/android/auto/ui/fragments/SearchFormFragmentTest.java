package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.activity.BrandActivity;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.activity.SecondaryActivity;
import ru.weltelor.android.auto.ui.fields.FieldView;

@RunWith(RobolectricTestRunner.class)
public class SearchFormFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void explore() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getContentFragment() instanceof SearchFormFragment
						&& ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount() > 0;
			}
		});
		ListView list = (ListView) main.findViewById(android.R.id.list);
		dump(list);
	}

	static void dump(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			FieldView<?> f = find(row);
			System.out.println("ROW " + i + " " + (f == null ? row : f.getClass().getSimpleName() + " " + f.getName() + " = " + Screen.text(row).replace('\n', '|')));
		}
	}

	static FieldView<?> find(View view) {
		if (view instanceof FieldView) return (FieldView<?>) view;
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			FieldView<?> f = find(((ViewGroup) view).getChildAt(i));
			if (f != null) return f;
		}
		return null;
	}
}
