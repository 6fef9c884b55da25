/*
 * Launches MainActivity against the StandInServer so that the app builds its rubric forms, then
 * asks App's CatalogDictionary for the options of commercial rubrics.
 */
package ru.weltelor.android.auto.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.activity.MainActivityTest;

@RunWith(RobolectricTestRunner.class)
public class CatalogDictionaryTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void eachCommercialRubricKeepsItsOwnOptions() throws Exception {
		// The start builds the forms of every rubric, trucks, small and trailers among them.
		MainActivityTest.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		CatalogDictionary dictionary = App.getCatalogDictionary();
		// Asking for trucks first, and dropping the result, checks that an earlier rubric's lookup
		// still leaves buses with only its own keys, 121 and 122.
		dictionary.getOptionsByRubric("commercial", "trucks");
		assertEquals(new HashSet<>(Arrays.asList("121", "122")),
				dictionary.getOptionsByRubric("commercial", "buses").get("Options").keySet());
	}
}
