/*
 * Shows a ChangesFragment for the version number in the intent and closes when the fragment
 * reports it was dismissed.
 */
package ru.weltelor.android.auto.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fragments.ChangesFragment;

public class ChangesActivity extends BaseAppBarActivity implements ChangesFragment.ChangesListener {

    public static Intent createIntent(Context context, int version) {
        Intent intent = new Intent(context, ChangesActivity.class);
        intent.putExtra("ChangesActivity.version", version);
        return intent;
    }

    @Override
    protected final Fragment createContentFragment() {
        // A missing version extra gives 0.
        return ChangesFragment.newInstance(this.getIntent().getIntExtra("ChangesActivity.version", 0));
    }

    @LayoutRes
    @Override
    protected final int getLayoutRes() {
        return R.layout.activity_base;
    }

    @Override
    public final void onChangesDismissed() {
        // Dismissal closes the activity without setting a result.
        this.supportFinishAfterTransition();
    }
}
