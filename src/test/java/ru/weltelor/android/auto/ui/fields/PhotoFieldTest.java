/*
 * Takes a signed-in user through a tyre advert's add form to its photo step, then gives a
 * generated JPEG to the photo field as the result of the picker that Robolectric records. Uploads
 * and removals finish asynchronously, so the field's value map is polled with Wait.until, and the
 * server side is checked through Held. photoPage must run before pick, because the field exists
 * only once the form has reached step key 2. Signing out in finally keeps a failed assertion from
 * leaving a signed-in user for later tests.
 */
package ru.weltelor.android.auto.ui.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.model.objects.ImageLink;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.Held;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.auto.ui.fragments.AddAdvFragment;
import ru.weltelor.android.auto.ui.fragments.AddFormFragment;
import ru.weltelor.android.utils.library.view.gallery.LinearGalleryAddingItemView;
import ru.weltelor.android.utils.library.view.gallery.LinearGalleryItemView;

/**
 * A photo of a new advert picked in the gallery is uploaded to the server, the same one
 * is not taken twice, and its remove button takes it off the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoFieldTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void aPickedPhotoIsUploadedAndRemoved() throws Exception {
		SignIn.seededUser();
		try {
			final MainActivity main = photoPage();
			// find walks the pager's views depth-first, so the first PhotoField in child order is
			// used; it is only there once photoPage has moved the form to the photo step.
			final PhotoField field = find(main.findViewById(R.id.pager), PhotoField.class);
			Uri photo = photoFile("wheel.jpg");

			pick(main, field, photo);
			// Both conditions are needed: the map may hold the picked entry with a null link until
			// the upload answers, and only a non-null link carries the key the server stored.
			Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !field.getValue().isEmpty() && field.getValue().values().iterator().next() != null;
				}
			});
			// The key is captured now because the field's map is empty after removal, and the same
			// key then proves the server dropped the photo.
			final ImageLink link = field.getValue().values().iterator().next();
			assertTrue(Held.uploaded(server.server(), link.key));

			// The identical Uri is picked a second time; the field refuses it with the "already
			// added" toast and keeps a single entry.
			pick(main, field, photo);
			assertEquals(main.getString(R.string.photo_already_added), ShadowToast.getTextOfLatestToast());
			assertEquals(1, field.getValue().size());

			// The only LinearGalleryItemView is the uploaded photo; clicking its overlay is the
			// remove action, and the wait holds until the map is empty.
			find(field, LinearGalleryItemView.class).getOverlayView().performClick();
			Wait.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return field.getValue().isEmpty();
				}
			});
			assertFalse(Held.uploaded(server.server(), link.key));
		} finally {
			SignIn.out();
		}
	}

	/** Taps "add photo" and hands the file back as the system's picker does. */
	private static void pick(MainActivity main, PhotoField field, Uri photo) {
		// Clicking the adding item makes the activity start a picker for result, which Robolectric
		// records instead of launching. receiveResult hands back RESULT_OK with the file Uri as
		// data. Idling the main looper then runs the posted work, so the field has handled the
		// pick before the caller asserts.
		find(field, LinearGalleryAddingItemView.class).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The add form of a tyre advert, led to its third step, where its photos are. */
	private static MainActivity photoPage() throws Exception {
		// The activity opens on the drawer section given to createIntent. The wait holds until the
		// add fragment is shown and its pager asks for the rubric, so no answer reaches a form
		// that has not loaded.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				MainActivity.createIntent(RuntimeEnvironment.getApplication(), 6)).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getContentFragment() instanceof AddAdvFragment
						&& Screen.text(main.findViewById(R.id.pager)).contains("Раздел");
			}
		});
		AddAdvFragment form = (AddAdvFragment) main.getContentFragment();
		// Answers follow the form's pages: rubric and subrubric on page 0, then the tyre
		// attributes on page 1. Each next call moves the controller one step, and the assert
		// checks that it ended on key 2.
		answer(form, "__rub", "parts");
		answer(form, "__srub", "tires");
		next(form, 0);
		answer(form, "Seasonality", "2");
		answer(form, "Width", "195");
		answer(form, "Height", "65");
		answer(form, "Diameter", "15");
		answer(form, "Status", "2");
		next(form, 1);
		assertEquals(2, form.getController().getCurrentKey());
		return main;
	}

	/** What a field's dialog hands the form when its OK is tapped. */
	private static void answer(Fragment form, String field, String value) {
		// Calls onActivityResult directly with the extras a field dialog returns, so no dialog is
		// ever shown; "name" chooses the field and "value" is its answer.
		form.onActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("name", field).putExtra("value", value));
	}

	/** Taps "Continue" under the form page of this step. */
	private static void next(AddAdvFragment form, int page) {
		// The child fragment manager can hold several AddFormFragment pages at once, so only the
		// one whose "page" argument matches gets the click; idling afterwards lets the step change
		// finish.
		for (Fragment child : form.getChildFragmentManager().getFragments()) {
			if (child instanceof AddFormFragment && child.getArguments().getInt("page") == page) {
				child.getView().findViewById(R.id.control_action_button).performClick();
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a blank 64x48 ARGB bitmap as a quality-90 JPEG into the cache dir. The same name
	 * overwrites the same file and gives the same Uri, which the duplicate check relies on.
	 */
	private static Uri photoFile(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(file);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
