/*
 * Shows one fixed fragment in the base layout, and its intent needs no extras.
 */
package ru.weltelor.android.auto.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fragments.UnsupportedFragment;

public class UnsupportedActivity extends BaseAppBarActivity {

	public static Intent createIntent(Context context) {
		return new Intent(context, UnsupportedActivity.class);
	}

	@Override
	protected final Fragment createContentFragment() {
		return UnsupportedFragment.newInstance();
	}

	@Override
	protected final int getLayoutRes() {
		return R.layout.activity_base;
	}

	@Override
	protected final void ensureContentFragment() {
		// Overrides the base step without calling super and only turns off the up arrow on the
		// action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
}
