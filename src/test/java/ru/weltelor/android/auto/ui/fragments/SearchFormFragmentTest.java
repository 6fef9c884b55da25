/*
 * Drives the search form on the main screen the way a user does. Each field is found by name,
 * clicked, and filled either through its dialog or through a picker activity whose result is fed
 * back into the main activity. Robolectric only records started activities, so pickers and result
 * screens are built from the recorded intents, and their result intents are delivered with
 * receiveResult. The static helpers are shared with the other fragment tests. waitForForm must
 * succeed before any field lookup, and the main looper is idled after each action so that posted
 * UI updates land before the next assertion.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.Held;
import ru.weltelor.android.auto.ui.activity.AddressActivity;
import ru.weltelor.android.auto.ui.activity.BrandActivity;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.activity.ModelActivity;
import ru.weltelor.android.auto.ui.activity.SecondaryActivity;
import ru.weltelor.android.auto.ui.fields.FieldView;

/**
 * The search form: its fields filled through their dialogs and pickers, and the
 * searches it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFormFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void theFormSearchesByRubricBrandAndPrice() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForForm(main);
		choose(main, "__srub", "Иномарки");
		pickBrand(main, "Toyota");
		// An empty minimum leaves only the upper bound, which the field then shows as "до
		// 2000000".
		enterRange(main, "Price", "", "2000000");
		assertEquals("Марка\nToyota\n", Screen.text(field(main, "Brand")));
		assertEquals("Цена, руб.\nдо 2000000\n", Screen.text(field(main, "Price")));

		// Both titles carry the chosen brand, so the absence of the RAV4 rests on the price bound.
		List<String> found = titles(search(main));
		assertTrue(found.toString(), found.contains("Toyota Camry, 2017") && !found.contains("Toyota RAV4, 2021"));

		// Refresh empties the form.
		menu(main, 1);
		// After the reset the rows show only their labels, with no value line after them.
		assertEquals("Марка\n", Screen.text(field(main, "Brand")));
		assertEquals("Цена, руб.\n", Screen.text(field(main, "Price")));
	}

	@Test
	public void modelsAndCityComeFromTheirPickers() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForForm(main);
		choose(main, "__srub", "Иномарки");
		pickBrand(main, "Toyota");

		// Clicking a picker-backed field starts an activity for result. The recorded intent is
		// used both to build the picker and to deliver its answer.
		field(main, "Models").performClick();
		Intent models = shadowOf(main).getNextStartedActivityForResult().intent;
		ModelActivity modelPicker = Robolectric.buildActivity(ModelActivity.class, models).setup().get();
		tap(waitForList(modelPicker), "RAV4");
		// The models picker yields its result only after its accept button is pressed, whereas a
		// tap alone sets the brand picker's result.
		modelPicker.findViewById(R.id.btn_accept).performClick();
		shadowOf(main).receiveResult(models, Activity.RESULT_OK, shadowOf(modelPicker).getResultIntent());
		assertEquals("Модели\nRAV4\n", Screen.text(field(main, "Models")));
		List<String> found = titles(search(main));
		// Picking RAV4 narrows the search, so the Camry that the brand alone allowed drops out.
		assertTrue(found.toString(), found.contains("Toyota RAV4, 2021") && !found.contains("Toyota Camry, 2017"));

		field(main, "CityCode").performClick();
		Intent cities = shadowOf(main).getNextStartedActivityForResult().intent;
		// A failed lookup of the regions offers a retry, which loads them once the server answers again.
		Held.breakRegions(server.server(), true);
		// Declared outside the try so that the retry button can be pressed after the regions are
		// restored.
		final AddressActivity cityPicker;
		try {
			cityPicker = Robolectric.buildActivity(AddressActivity.class, cities).setup().get();
			Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return Screen.text(cityPicker.findViewById(R.id.empty)).contains("Не удалось загрузить список городов");
				}
			});
		} finally {
			// Restored in finally so that a failed wait cannot leave the regions broken for the
			// rest of the test.
			Held.breakRegions(server.server(), false);
		}
		// The retry is the button inside the empty view; find takes the first Button it meets
		// there.
		find(cityPicker.findViewById(R.id.empty), Button.class).performClick();
		tap(waitForList(cityPicker), "Магнитогорск");
		shadowOf(main).receiveResult(cities, Activity.RESULT_OK, shadowOf(cityPicker).getResultIntent());
		assertEquals("Город\nМагнитогорск\n", Screen.text(field(main, "CityCode")));
		// search also returns when the empty view reports no results, which is what the chosen
		// city yields here.
		SecondaryActivity none = search(main);
		assertTrue(Screen.text(none.findViewById(R.id.empty)).contains("По вашему запросу ничего не найдено"));
	}

	/** Picks an item of the activity's options menu, as the user would; it must be there. */
	public static void menu(Activity activity, int id) {
		// performIdentifierAction returns false when no item has that id, so a missing item fails
		// the assertion; the idle then runs whatever the item posted.
		assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The form counts as ready once android.R.id.list has an adapter with at least one row; a
	 * field lookup before that finds nothing.
	 */
	public static void waitForForm(final FragmentActivity activity) throws Exception {
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(android.R.id.list);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}

	/** The field of the form (of any page of it) under that name, as its row shows it now. */
	public static FieldView<?> field(FragmentActivity activity, String name) {
		FieldView<?> field = field(activity.getWindow().getDecorView(), name);
		// A missing field fails at once with its name, instead of surfacing later as a
		// NullPointerException in the caller.
		if (field == null) {
			throw new AssertionError("no field " + name);
		}
		return field;
	}

	private static FieldView<?> field(View view, String name) {
		// Form lists are read through their adapter rather than their children, so rows scrolled
		// off screen are still found. Each row is inflated fresh with a null convertView, and the
		// returned FieldView belongs to that fresh row.
		if (view instanceof ListView && view.getId() == android.R.id.list && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				FieldView<?> field = find(list.getAdapter().getView(i, null, list), FieldView.class);
				if (field != null && field.getName().equals(name)) {
					return field;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				FieldView<?> field = field(((ViewGroup) view).getChildAt(i), name);
				if (field != null) {
					return field;
				}
			}
		}
		return null;
	}

	/** The dialog that the form shows for a field. */
	public static AlertDialog dialogOf(FragmentActivity activity) {
		// Idling first lets the dialog fragment shown by the click be committed, since fragment
		// transactions run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// Only one form dialog is expected at a time, under the tag form_dialog.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("form_dialog");
		return (AlertDialog) dialog.getDialog();
	}

	public static void choose(FragmentActivity activity, String name, String item) {
		field(activity, name).performClick();
		tap(dialogOf(activity).getListView(), item);
		// Idling lets the choice reach the field before the next lookup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void enterRange(FragmentActivity activity, String name, String min, String max) {
		field(activity, name).performClick();
		AlertDialog dialog = dialogOf(activity);
		((EditText) dialog.findViewById(R.id.et_min_value)).setText(min);
		((EditText) dialog.findViewById(R.id.et_max_value)).setText(max);
		// The positive button applies both values at once; an empty text leaves that bound open,
		// as the price test shows with an empty minimum.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A tap alone sets the brand picker's result, which is handed straight back to the main
	 * activity.
	 */
	static void pickBrand(MainActivity main, String brand) throws Exception {
		field(main, "Brand").performClick();
		Intent brands = shadowOf(main).getNextStartedActivityForResult().intent;
		BrandActivity picker = Robolectric.buildActivity(BrandActivity.class, brands).setup().get();
		tap(waitForList(picker), brand);
		shadowOf(main).receiveResult(brands, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/**
	 * The list reference is taken before waiting, so the picker must already have inflated
	 * R.id.list when setup returns.
	 */
	public static ListView waitForList(FragmentActivity picker) throws Exception {
		final ListView list = (ListView) picker.findViewById(R.id.list);
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() > 0;
			}
		});
		return list;
	}

	/** Taps the row of a list whose first line reads as the given text. */
	public static void tap(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Appending a line break to both sides matches the whole first line: "RAV4" matches a
			// row "RAV4\n..." or exactly "RAV4", but not "RAV4 Hybrid".
			if ((Screen.text(list.getAdapter().getView(i, null, list)) + "\n").startsWith(text + "\n")) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		// Only the first matching row is clicked; if no row matches, the test fails with the text
		// it was looking for.
		throw new AssertionError("no " + text);
	}

	/** Presses the form's search button and opens the result screen it starts. */
	static SecondaryActivity search(MainActivity main) throws Exception {
		// The button starts the result activity, and its recorded intent is then built into a
		// SecondaryActivity.
		main.findViewById(R.id.control_action_button).performClick();
		final SecondaryActivity results = Robolectric.buildActivity(SecondaryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SearchResultFragment list = SearchResultFragmentTest.listOf(results);
				// Ready when the list has adverts or the empty view says nothing was found, so a
				// search with no results also returns.
				return list != null && (SearchResultFragmentTest.adverts(list).size() > 0
						|| Screen.text(results.findViewById(R.id.empty)).contains("ничего не найдено"));
			}
		});
		return results;
	}

	/**
	 * Titles come back in the order the adapter holds them, and the list's toString serves as the
	 * assertion message.
	 */
	static List<String> titles(SecondaryActivity results) {
		List<String> titles = new ArrayList<>();
		for (AdvShort advert : SearchResultFragmentTest.adverts(SearchResultFragmentTest.listOf(results))) {
			titles.add(advert.optTitle);
		}
		return titles;
	}

	/**
	 * Depth-first search that returns the view itself if it matches, otherwise the first match
	 * among its descendants, or null.
	 */
	public static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
