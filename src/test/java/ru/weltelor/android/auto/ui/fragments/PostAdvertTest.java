/*
 * Tests the multi-page add form in MainActivity and its edit variant. A signed-in user and a guest
 * each post a tyre advert, and a banned user sees a notice instead of the form. A page with
 * required fields empty is not left, photos are uploaded and one is removed before posting, and an
 * existing advert is edited from its details. Field dialogs are never opened: answer() hands the
 * form the result a dialog would send, and tap() presses the buttons at the end of the page on
 * show. Posted adverts are found in the server's store by their description, so each test uses its
 * own text.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.ImageLink;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.Held;
import ru.weltelor.android.auto.server.StandInServer;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.activity.MainActivityTest;
import ru.weltelor.android.auto.ui.activity.SecondaryActivity;
import ru.weltelor.android.auto.ui.fields.PhotoField;
import ru.weltelor.android.utils.library.view.gallery.LinearGalleryItemView;

/**
 * The add form (AddAdvFragment and its AddFormFragment pages): posting an
 * advert, its photos, editing one.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAdvertTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@After
	public void signOut() throws Exception {
		SignIn.out();
		Wait.forAppTasks();
	}

	/** What a field's dialog hands the form when its OK is tapped; the form then redraws. */
	static void answer(Fragment form, String field, String value) {
		// The result uses request code 21 and carries the field's name and value as extras. Idling
		// the main looper lets the form redraw before the next answer or tap.
		form.onActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("name", field).putExtra("value", value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The add form, opened from the drawer's "Подать объявление" (6) of the main screen. */
	static MainActivity addForm() throws Exception {
		return addForm("Раздел");
	}

	/** The add form as above, once its pages show this text. */
	private static MainActivity addForm(final String shown) throws Exception {
		final MainActivity activity = MainActivityTest.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// ListView positions count header views, so drawer item 6 sits after the headers, while
		// the id passed is the bare 6.
		drawer.performItemClick(null, drawer.getHeaderViewsCount() + 6, 6);
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the content is AddAdvFragment and the pager's text holds the
				// expected string. The default Раздел shows that the first page is drawn.
				return activity.getContentFragment() instanceof AddAdvFragment
						&& Screen.text(activity.findViewById(R.id.pager)).contains(shown);
			}
		});
		return activity;
	}

	/** The page of the form on show. */
	static AddFormFragment page(AddAdvFragment form) {
		for (Fragment page : form.getChildFragmentManager().getFragments()) {
			// Several pages can be alive in the child fragment manager at once. The one whose page
			// equals the controller's current key is the page on show.
			if (page instanceof AddFormFragment && ((AddFormFragment) page).page == form.getController().getCurrentKey()) {
				return (AddFormFragment) page;
			}
		}
		throw new AssertionError("no page " + form.getController().getCurrentKey());
	}

	/** Taps the button with this text at the end of the page on show, scrolling down to it. */
	static void tap(AddAdvFragment form, String text) {
		AddFormFragment page = page(form);
		// Selecting the last row scrolls the list so the buttons at its end get views, and idling
		// lets that layout happen before the search.
		page.list.setSelection(page.list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Button button = button(page.getView(), text);
		if (button == null) {
			throw new AssertionError(text + " not in " + Screen.text(page.getView()));
		}
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Button button(View view, String text) {
		// isShown is false when the view or any ancestor is hidden, so a button with the same text
		// on another page is skipped.
		if (view instanceof Button && view.isShown() && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Fills the required fields of a tyre advert, page by page, as the field dialogs answer. */
	static void fillTyres(AddAdvFragment form, String details) {
		// __rub and __srub pick the section and subsection, here parts/tires. The later names are
		// the same keys the server's advert map uses, such as Seasonality and Width.
		answer(form, "__rub", "parts");
		answer(form, "__srub", "tires");
		// The answers for each page come before its Продолжить, because a page with required
		// fields left empty is not left.
		tap(form, "Продолжить");
		answer(form, "Seasonality", "1");
		answer(form, "Width", "205");
		answer(form, "Height", "55");
		answer(form, "Diameter", "16");
		answer(form, "Status", "5");
		tap(form, "Продолжить");
		answer(form, "Details", details);
		tap(form, "Продолжить");
		answer(form, "Price", "18000");
		tap(form, "Продолжить");
		// The phone is given as a JSON list with code, number and extra, in the form its dialog
		// would return.
		answer(form, "Phone", "[{\"Code\":\"351\",\"Number\":\"2001122\",\"Extra\":\"\"}]");
		answer(form, "Period", "30");
	}

	/** The advert of the store whose description is this. */
	static Map<String, Object> posted(StandInServer server, String details) {
		// The store is read by id only, so ids 1 to 999 are scanned. Null means no advert holds
		// this description.
		for (long id = 1; id < 1000; id++) {
			Map<String, Object> advert = Held.advert(server, id);
			if (advert != null && details.equals(advert.get("Details"))) {
				return advert;
			}
		}
		return null;
	}

	@Test
	public void aSignedInUserPostsAnAdvertAndSeesTheirAdverts() throws Exception {
		SignIn.seededUser();
		final MainActivity activity = addForm();
		AddAdvFragment form = (AddAdvFragment) activity.getContentFragment();
		fillTyres(form, "Летние шины на дисках, без порезов.");
		tap(form, "Разместить объявление");
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// After posting, the app switches to the section of my adverts, which shows the
				// post went through.
				return activity.getContentFragment() instanceof MyRubricsFragment;
			}
		});
		Map<String, Object> advert = posted(server.server(), "Летние шины на дисках, без порезов.");
		assertEquals("parts/tires", advert.get("Rubric"));
		// The advert must belong to the seeded user's id, and the price typed as 18000 must be
		// stored as a Long.
		assertEquals(1001L, advert.get("UserID"));
		assertEquals(18000L, advert.get("Price"));
	}

	@Test
	public void aBannedUserSeesTheBanInsteadOfTheForm() throws Exception {
		// The ban is lifted in the finally block, so a failure here still leaves the user allowed
		// for later tests.
		Held.ban(server.server(), true);
		try {
			SignIn.seededUser();
			MainActivity activity = addForm(RuntimeEnvironment.getApplication().getString(R.string.add_banned));
			// The awaited text is the ban notice, and the page's field list is hidden.
			assertEquals(View.GONE, page((AddAdvFragment) activity.getContentFragment()).list.getVisibility());
		} finally {
			Held.ban(server.server(), false);
		}
	}

	@Test
	public void aPageWithRequiredFieldsLeftEmptyIsNotLeft() throws Exception {
		SignIn.seededUser();
		MainActivity activity = addForm();
		AddAdvFragment form = (AddAdvFragment) activity.getContentFragment();
		answer(form, "__rub", "parts");
		answer(form, "__srub", "tires");
		tap(form, "Продолжить");
		answer(form, "Seasonality", "1");
		tap(form, "Продолжить");
		// Only one of the page's required tyre fields is filled in, so the form must stay on page
		// 1 and show the required-fields toast.
		assertEquals(1, form.getController().getCurrentKey());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_add_important_fields),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGuestPostsWithTheCodeFromTheCaptchaImage() throws Exception {
		final MainActivity activity = addForm();
		AddAdvFragment form = (AddAdvFragment) activity.getContentFragment();
		// A guest sees the sign-in message on the form and also gives an email, which must reach
		// the posted advert.
		assertTrue(Screen.text(activity.findViewById(R.id.pager)).contains(
				RuntimeEnvironment.getApplication().getString(R.string.add_form_auth_message)));
		fillTyres(form, "Зимние шины, гостевое объявление.");
		answer(form, "Email", "guest@example.ru");
		tap(form, "Разместить объявление");
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The server holds the last captcha code it issued. The dialog is ready once its
				// image view is shown.
				return Held.lastCaptcha(server.server()) != null && Screen.dialog() != null
						&& Screen.dialog().findViewById(R.id.captcha_code).isShown();
			}
		});
		// Confirming with an empty code must show the empty-captcha toast.
		Screen.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_captcha_empty),
				ShadowToast.getTextOfLatestToast());
		((EditText) Screen.dialog().findViewById(R.id.captcha_text))
				.setText(Held.lastCaptcha(server.server()));
		// With the server's code typed in, confirming posts the advert, which is then found by its
		// description.
		Screen.confirm();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return posted(server.server(), "Зимние шины, гостевое объявление.") != null;
			}
		});
		assertEquals("guest@example.ru", posted(server.server(), "Зимние шины, гостевое объявление.").get("Email"));
	}

	/** Taps the clickable view that holds a text view with this text. */
	static boolean tapText(View view, String text) {
		if (view instanceof TextView && view.isShown()
				&& text.equals(((TextView) view).getText().toString())) {
			// Walks from the matching text view up through its parents to the first clickable one
			// and taps it. The walk ends at a parent that is not a View.
			for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
				if (at.isClickable()) {
					return at.performClick();
				}
			}
		}
		// Otherwise the children are searched depth-first, and the first successful tap ends the
		// search.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tapText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** A photo file as the gallery hands it over. */
	static Uri photoFile(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The bitmap is filled with one colour and written as a JPEG at quality 90 under the given
		// name in the cache.
		bitmap.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(file);
	}

	@Test
	public void photosPickedFromTheGalleryGoWithTheAdvert() throws Exception {
		SignIn.seededUser();
		final MainActivity activity = addForm();
		final AddAdvFragment form = (AddAdvFragment) activity.getContentFragment();
		// A wrong section, and the form started over with its refresh icon.
		answer(form, "__rub", "motors");
		// SearchFormFragmentTest.menu taps an item of the activity's menu. After it, the section
		// and subsection are answered again from the start.
		SearchFormFragmentTest.menu(activity, 1);
		answer(form, "__rub", "parts");
		answer(form, "__srub", "tires");
		tap(form, "Продолжить");
		answer(form, "Seasonality", "2");
		answer(form, "Width", "195");
		answer(form, "Height", "65");
		answer(form, "Diameter", "15");
		answer(form, "Status", "2");
		tap(form, "Продолжить");
		answer(form, "Details", "Шины с фотографиями.");
		// Uploads are counted on the server, so the test can wait for exactly two new ones.
		final int before = Held.uploads(server.server());
		for (String name : new String[]{"tyre1.jpg", "tyre2.jpg"}) {
			// For each photo, the test taps the add text, answers the picker that was started with
			// a file URI, and idles so the upload begins.
			assertTrue(tapText(page(form).getView(), "Добавить фото"));
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(photoFile(name)));
			shadowOf(Looper.getMainLooper()).idle();
		}
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Held.uploads(server.server()) == before + 2;
			}
		});
		AdapterView<?> grid = (AdapterView<?>) page(form).getView().findViewById(R.id.grid);
		final PhotoField photos = SearchFormFragmentTest.find(page(form).getView(), PhotoField.class);
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The photo field maps each picked photo to a link, and the wait ends when both
				// links are present and not null.
				return photos.getValue().size() == 2 && !photos.getValue().containsValue(null);
			}
		});
		// The first key is expected to belong to the first grid cell, whose overlay is tapped to
		// remove that photo.
		Iterator<ImageLink> links = photos.getValue().values().iterator();
		final String first = links.next().key;
		String second = links.next().key;
		((LinearGalleryItemView) grid.getChildAt(0)).getOverlayView().performClick();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The removal is done once the server no longer holds the first upload.
				return !Held.uploaded(server.server(), first);
			}
		});
		tap(form, "Продолжить");
		answer(form, "Price", "9000");
		tap(form, "Продолжить");
		answer(form, "Phone", "[{\"Code\":\"351\",\"Number\":\"2001122\",\"Extra\":\"\"}]");
		answer(form, "Period", "30");
		tap(form, "Разместить объявление");
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return posted(server.server(), "Шины с фотографиями.") != null;
			}
		});
		long id = (Long) posted(server.server(), "Шины с фотографиями.").get("AdvID");
		// Only the second photo must be attached to the posted advert.
		assertEquals(Collections.singletonList(second), Held.photos(server.server(), id));
	}

	@Test
	public void myAdvertIsEditedFromItsDetails() throws Exception {
		SignIn.seededUser();
		// The fields are written into the advert's map before its details open, so the edit form
		// has values to show.
		long id = Held.addOwnAdvert(server.server(), "parts/tires", "Шины Nokian", 7, true);
		Map<String, Object> tyres = Held.advert(server.server(), id);
		tyres.put("Seasonality", 1L);
		tyres.put("Width", 205L);
		tyres.put("Height", 55L);
		tyres.put("Diameter", 16.0);
		tyres.put("Status", 2L);
		tyres.put("Details", "Комплект зимних шин.");
		final SecondaryActivity details = Robolectric.buildActivity(
				SecondaryActivity.class,
				SecondaryActivity.createIntent(RuntimeEnvironment.getApplication(),
						AdvertisementFragment.class, AdvertisementFragment.createArgumentsById(id,
								RubricParams.fromRubricString("parts/tires"), false)))
				.setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.text(details.getWindow().getDecorView()).contains("Комплект зимних шин.");
			}
		});
		// This menu item starts the edit screen. Its intent is built into a second
		// SecondaryActivity by hand.
		shadowOf(details).clickMenuItem(4);
		final SecondaryActivity edit = Robolectric.buildActivity(
				SecondaryActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.getContentFragment() instanceof EditAdvFragment
						&& Screen.text(edit.findViewById(R.id.pager)).contains("Продолжить");
			}
		});
		EditAdvFragment form = (EditAdvFragment) edit.getContentFragment();
		// The width 205 shown on the first page proves the form was filled from the advert.
		assertTrue(Screen.text(page(form).getView()).contains("205"));
		// The pages are passed unchanged up to the price, which is the only field that changes.
		tap(form, "Продолжить");
		tap(form, "Продолжить");
		answer(form, "Price", "16000");
		tap(form, "Продолжить");
		tap(form, "Редактировать объявление");
		final long advert = id;
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends when the new price reaches the server. Details must then be
				// unchanged, which shows the edit keeps fields it did not touch.
				return Long.valueOf(16000).equals(Held.advert(server.server(), advert).get("Price"));
			}
		});
		assertEquals("Комплект зимних шин.", Held.advert(server.server(), id).get("Details"));
		// The advert made above is removed at the end of the test.
		Held.removeAdvert(server.server(), id);
	}
}
