/*
 * Settings screen that shows each ListPreference's selected entry as its summary. onResume walks
 * the preference screen, recursing into categories, to set summaries from the stored values.
 * onPreferenceChange first passes every change to the subclass's onValueChanged, then updates a
 * list preference's summary for the new value, and always accepts the change.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class SummaryPreferenceFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    @Override
    public void onResume() {
        super.onResume();

        // Only top-level items are visited here; categories are descended by updateSummary.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
            updateSummary(getPreferenceScreen().getPreference(i));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The subclass is notified of every change, of any preference type, before the summary
        // changes.
        onValueChanged(preference, newValue);
        if (preference instanceof ListPreference) {
            String value = (String) newValue;
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(value);
            // For example, with entries [Low, High] and values [1, 2], a new value "2" has index
            // 1, so the summary becomes "High". An unknown value gives index -1 and a null
            // summary.
            preference.setSummary((index >= 0 && listPreference.getEntries() != null) ? listPreference.getEntries()[index] : null);
        }
        // Returning true accepts the new value.
        return true;
    }

    private void updateSummary(Preference preference) {
        // Recursion covers categories nested to any depth; preferences of other types are left
        // alone.
        if (preference instanceof PreferenceCategory) {
            PreferenceCategory category = (PreferenceCategory) preference;
            for (int i = 0; i < category.getPreferenceCount(); ++i) {
                updateSummary(category.getPreference(i));
            }
        } else if (preference instanceof ListPreference) {
            ListPreference listPreference = ((ListPreference) preference);
            // getEntry is the entry for the stored value, or null if none matches.
            preference.setSummary(listPreference.getEntry());
        }
    }

    protected abstract void onValueChanged(Preference preference, Object newValue);
}
