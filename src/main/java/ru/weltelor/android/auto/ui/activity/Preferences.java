/*
 * Shows the app settings from R.xml.preferences on the older PreferenceActivity API. A single
 * listener handles the fast-exit, test-server and region preferences: test-server and region
 * values are pushed into App at once, and every change is reported as an analytics event. A Flurry
 * session spans onStart to onStop, and the screen view is tracked once per activity instance.
 */
package ru.weltelor.android.auto.ui.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.flurry.android.FlurryAgent;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.ui.RegionPreferences;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.analytics.AnalyticsParamsBuilder;

@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity {

	private String fastExitKey;
	private String testServerKey;
	private String regionKey;

	private boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys come from string resources so they match the XML. They must be read before the
		// listener compares against them.
		fastExitKey = getString(R.string.pref_key_fast_exit);
		testServerKey = getString(R.string.pref_key_test_server);
		regionKey = getString(R.string.pref_key_region_id);
		addPreferencesFromResource(R.xml.preferences);

		PreferenceChangeListener listener = new PreferenceChangeListener();

		CheckBoxPreference exitPreference = (CheckBoxPreference) findPreference(fastExitKey);
		// The fast-exit checkbox is used without a null check, while the test-server and region
		// entries are skipped when the XML lacks them.
		exitPreference.setOnPreferenceChangeListener(listener);

		CheckBoxPreference testServerPreference = (CheckBoxPreference) findPreference(testServerKey);
		if (testServerPreference != null) {
			testServerPreference.setOnPreferenceChangeListener(listener);
		}

		ListPreference regionPreference = (ListPreference) findPreference(regionKey);
		if (regionPreference != null) {
			regionPreference.setOnPreferenceChangeListener(listener);
			// Selects the stored region so the list shows the current value; an id not among the
			// entries gives an index of -1.
			regionPreference.setValueIndex(regionPreference.findIndexOfValue(RegionPreferences.getRegionId(this)));
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		// started limits the screen view to one per instance even when onStart repeats after
		// onStop; a recreated activity tracks again.
		if (!started) {
			started = true;
			Analytics analytics = Analytics.getInstance();
			AnalyticsParamsBuilder screenView = new AnalyticsParamsBuilder();
			screenView.screenName = "Preferences";
			analytics.trackScreen(screenView);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

		@Override
		public final boolean onPreferenceChange(Preference preference, Object newValue) {
			// newValue is a Boolean for the checkbox and a String for the region list, matching
			// the casts. Returning true lets the preference save the new value.
			if (preference.getKey().equals(testServerKey)) {
				App.setTestServer((Boolean) newValue);
			} else if (preference.getKey().equals(regionKey)) {
				App.setConfigId((String) newValue);
			}
			Analytics.getInstance().trackEvent(new AnalyticsEvent("Preference changed").put("Key", preference.getKey()));
			return true;
		}

	}
}
