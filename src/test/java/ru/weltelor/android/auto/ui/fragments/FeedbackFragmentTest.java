/*
 * Drives the feedback section of MainActivity. A message with an attached photo is sent and stored
 * by the server, and a message without text is stopped by a field error. The support phone opens
 * the dialer, and the terms of use are loaded into a dialog. The photo is written as a real JPEG
 * in the cache and returned through the picker's result. Two recursive helpers search the view
 * tree, one for the first view of a type and one for any visible view of a type.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.weltelor.android.auto.Screen;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.Wait;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.server.Held;
import ru.weltelor.android.auto.ui.activity.MainActivity;
import ru.weltelor.android.utils.library.mcc.view.FeedbackView;
import ru.weltelor.android.utils.library.view.gallery.LinearGalleryAddingItemView;
import ru.weltelor.android.utils.library.view.gallery.LinearGalleryItemView;

/**
 * The feedback section: a message with a photo, its empty-field check, the support phone and the
 * terms of use.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
	@Rule
	public StandInServerRule server = new StandInServerRule();

	@Test
	public void aMessageWithAPhotoReachesTheServer() throws Exception {
		final MainActivity main = open();
		final FeedbackView form = (FeedbackView) main.findViewById(R.id.feedback_view);
		// A 40 by 30 JPEG is written into the app's cache, so the picker can return a file URI
		// that the form can read and upload.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		find(form.getGallery(), LinearGalleryAddingItemView.class).performClick();
		// Tapping the adding cell must start a content picker for a result, and its intent is
		// answered with the file's URI.
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The thumbnail is shown and its upload is over.
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View cell = find(form.getGallery(), LinearGalleryItemView.class);
				// The upload is over when the cell has a drawable and no visible progress bar
				// inside it. The null check covers the time before the gallery adds the cell.
				return cell != null && ((ImageView) find(cell, ImageView.class)).getDrawable() != null
						&& !visible(cell, ProgressBar.class);
			}
		});

		// The same list object is read again after sending, so the size taken now lets the test
		// find exactly one new message.
		final List<Map<String, Object>> held = Held.feedback(server.server());
		final int before = held.size();
		form.getName().setText("Пётр");
		form.getDescription().setText("Не открываются фотографии объявлений");
		// The send action goes straight to the fragment as a menu item with this id.
		main.getContentFragment().onOptionsItemSelected(new RoboMenuItem(51));
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Sending is complete once the success toast shows, so the server's list is
				// checked only after that.
				return main.getString(R.string.feedback_send_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(before + 1, held.size());
		Map<String, Object> message = held.get(held.size() - 1);
		assertEquals("Пётр", message.get("author"));
		assertEquals("Не открываются фотографии объявлений", message.get("description"));
		// The one photo uploaded above must be attached as a single file entry.
		assertEquals(1, ((List<?>) message.get("files")).size());
	}

	@Test
	public void aMessageWithoutTextIsNotSent() throws Exception {
		MainActivity main = open();
		FeedbackView form = (FeedbackView) main.findViewById(R.id.feedback_view);
		int before = Held.feedback(server.server()).size();
		form.getName().setText("Пётр");
		main.getContentFragment().onOptionsItemSelected(new RoboMenuItem(51));
		// Only the name is filled in. Idling the main looper runs the posted work, so the error is
		// set before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		// The description must carry the error, and the server must have received nothing.
		assertEquals("Введите сообщение", form.getDescription().getError().toString());
		assertEquals(before, Held.feedback(server.server()).size());
	}

	@Test
	public void theSupportPhoneOpensTheDialer() throws Exception {
		MainActivity main = open();
		main.findViewById(R.id.phones).findViewById(R.id.content_view).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		assertEquals("tel:88001002030", dial.getDataString());
	}

	@Test
	public void theTermsOfUseComeFromTheServer() throws Exception {
		final MainActivity main = open();
		main.findViewById(R.id.feedback_remark).performClick();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The terms dialog is found by its tag, and its window text must hold both the
				// agreement's heading and its body.
				return main.getSupportFragmentManager().findFragmentByTag("terms") != null;
			}
		});
		DialogFragment terms = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("terms");
		String shown = Screen.text(terms.getDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("Пользовательское соглашение"));
		assertTrue(shown, shown.contains("Пользователь отвечает за достоверность сведений"));
	}

	private static MainActivity open() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				MainActivity.createIntent(RuntimeEnvironment.getApplication(), 13)).setup().get();
		Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getContentFragment() instanceof FeedbackFragment;
			}
		});
		return main;
	}

	/**
	 * Depth-first search that returns the first view of the type, including the root itself, or
	 * null when there is none.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * True when the root or any descendant is of the type and is itself VISIBLE. A parent's
	 * visibility is not checked, so a visible bar inside a hidden parent still counts.
	 */
	private static boolean visible(View view, Class<?> type) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (visible(((ViewGroup) view).getChildAt(i), type)) {
					return true;
				}
			}
		}
		return false;
	}
}
