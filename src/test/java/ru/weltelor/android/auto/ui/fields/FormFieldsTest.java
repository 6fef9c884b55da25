/*
 * Fills fields of two forms through the dialogs they open and reads each field's shown text back
 * with Screen.text. The add-form test signs in, opens section 6 and waits for the VIN field. It
 * then enters a text and a number, picks two fuel choices, and takes a colour from ColorActivity
 * by handing the picker's result back to MainActivity by hand. The range test checks that a
 * minimum above the maximum is refused with a toast while the dialog stays open, and that a valid
 * pair is shown as a range. After each confirm the main looper is idled so the field is updated
 * before it is read.
 */
package ru.weltelor.android.auto.ui.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.weltelor.android.auto.ui.fragments.SearchFormFragmentTest.dialogOf;
import static ru.weltelor.android.auto.ui.fragments.SearchFormFragmentTest.field;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.activity.ColorActivity;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.fragments.SearchFormFragmentTest;

/**
 * Fields of the forms filled through the dialogs and the picker they open:
 * on the add form's second step, and a range on the search form with its min-max check.
 */
@RunWith(RobolectricTestRunner.class)
public class FormFieldsTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void textNumberChoicesAndColourOfTheAddForm() throws Exception {
		SignIn.seededUser();
		try {
			final MainActivity main = Robolectric.buildActivity(MainActivity.class,
					MainActivity.createIntent(RuntimeEnvironment.getApplication(), 6)).setup().get();
			// field throws AssertionError while the field doesn't exist yet, so the wait turns
			// that into false and polls again.
			Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					try {
						field(main, "VIN");
						return true;
					} catch (AssertionError e) {
						return false;
					}
				}
			});
			enterText(main, "VIN", "XTA21900000000001");
			assertEquals("VIN\nXTA21900000000001\n", Screen.text(field(main, "VIN")));
			enterText(main, "Mileage", "62000");
			// The mileage field shows an extra "*" line between its label and its value.
			assertEquals("Пробег, км\n*\n62000\n", Screen.text(field(main, "Mileage")));

			field(main, "Fuel").performClick();
			AlertDialog fuel = dialogOf(main);
			// Checks the first two entries; a multi-choice list keeps both until OK is pressed.
			shadowOf(fuel.getListView()).performItemClick(0);
			shadowOf(fuel.getListView()).performItemClick(1);
			fuel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Both choices are joined with ", " in list order.
			assertEquals("Топливо\nБензин, Дизель\n", Screen.text(field(main, "Fuel")));

			field(main, "Color").performClick();
			// The field starts ColorActivity for a result; its intent is taken here to build the
			// picker.
			Intent colours = shadowOf(main).getNextStartedActivityForResult().intent;
			ColorActivity picker = Robolectric.buildActivity(ColorActivity.class, colours).setup().get();
			SearchFormFragmentTest.tap(SearchFormFragmentTest.waitForList(picker), "Белый");
			// Robolectric does not pass results between activities by itself, so the picker's
			// result intent is handed to MainActivity as RESULT_OK.
			shadowOf(main).receiveResult(colours, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
			assertEquals("Цвет\nБелый\n", Screen.text(field(main, "Color")));
		} finally {
			SignIn.out();
		}
	}

	@Test
	public void aRangeWithItsMinimumAboveItsMaximumIsRefused() throws Exception {
		// Built with no intent, MainActivity opens on the search form.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SearchFormFragmentTest.waitForForm(main);
		field(main, "Mileage").performClick();
		AlertDialog dialog = dialogOf(main);
		((EditText) dialog.findViewById(R.id.et_min_value)).setText("100000");
		((EditText) dialog.findViewById(R.id.et_max_value)).setText("50000");
		// 100000 is above 50000, so the entry must be refused: the toast appears and the dialog
		// stays open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Минимальное значение больше максимального", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.et_min_value)).setText("10000");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Shown as "от 10000 до 50000", the minimum and maximum as entered.
		assertEquals("Пробег, км\nот 10000 до 50000\n", Screen.text(field(main, "Mileage")));
	}

	/**
	 * Opens the field's text dialog, types into et_str_value and confirms; used for both the VIN
	 * field and the mileage field.
	 */
	private static void enterText(MainActivity main, String name, String text) {
		field(main, name).performClick();
		AlertDialog dialog = dialogOf(main);
		((EditText) dialog.findViewById(R.id.et_str_value)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
