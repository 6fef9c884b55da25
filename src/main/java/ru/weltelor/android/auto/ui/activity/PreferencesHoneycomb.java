/*
 * Shows the settings as a header list of preference fragments built from
 * R.xml.preferences_headers, with a title and up button on the action bar from the delegate.
 * isValidFragment accepts only fragment names listed in those headers. Analytics work as in
 * Preferences: a Flurry session per start and stop, and one screen view per instance.
 */
package ru.weltelor.android.auto.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesHoneycomb extends CommonPreferences {

	private boolean started = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
		super.getDelegate().getSupportActionBar().setTitle(R.string.title_prefs_screen);
		super.getDelegate().getSupportActionBar().show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home: {
				// Up first pops the preference fragment back stack and finishes the activity only
				// when nothing was popped.
				if (!getFragmentManager().popBackStackImmediate()) {
					finish();
				}
				result = true;
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		loadHeadersFromResource(R.xml.preferences_headers, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		if (fragmentName == null) {
			return false;
		}
		// Headers are rebuilt on every call and compared by exact class name; a null name has
		// already been rejected above.
		List<PreferenceActivity.Header> headers = new ArrayList<>();
		onBuildHeaders(headers);
		for (PreferenceActivity.Header header : headers) {
			if (fragmentName.equals(header.fragment)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		if (!started) {
			started = true;
			Analytics analytics = Analytics.getInstance();
			AnalyticsParamsBuilder screenView = new AnalyticsParamsBuilder();
			screenView.screenName = "Preferences";
			analytics.trackScreen(screenView);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
