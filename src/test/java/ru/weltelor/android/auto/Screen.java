/*
 * Helpers that read and drive Robolectric views. text walks a view tree depth first, and field
 * reuses it to find a form row by its first line. tap and edit search a tree for an action item or
 * an EditText, while dialog and confirm act on ShadowDialog's latest dialog. The methods that
 * touch the looper idle it first, so posted work has shown up.
 */
package ru.weltelor.android.auto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a user reads on a screen and taps: the texts of the shown TextViews under a view, one a
 * line; an item of the action mode bar; a button of the dialog on top; a field of a form.
 */
public final class Screen {

	private Screen() {
	}

	/**
	 * Returns an empty string for a null or hidden view. Children are visited in index order, so a
	 * row whose TextViews read "Price" then "100" gives "Price\n100\n".
	 */
	public static String text(View view) {
		StringBuilder result = new StringBuilder();
		collect(view, result);
		return result.toString();
	}

	private static void collect(View view, StringBuilder result) {
		// A view that is not VISIBLE ends the walk for its whole subtree, so texts inside a hidden
		// group are never collected. A TextView with empty text adds no line.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			result.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), result);
			}
		}
	}

	/** Taps the shown action item with this id somewhere under the view (the action mode bar). */
	public static boolean tapAction(View view, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return tap(view, id);
	}

	/**
	 * The search is depth first and the first match wins. A matching item that isn't shown
	 * (isShown checks the ancestors too) is passed over and the search goes on. The result is
	 * performClick's, or false when nothing matches.
	 */
	private static boolean tap(View view, int id) {
		if (view instanceof ActionMenuItemView && view.isShown()
				&& ((ActionMenuItemView) view).getItemData().getItemId() == id) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tap(((ViewGroup) view).getChildAt(i), id)) {
				return true;
			}
		}
		return false;
	}

	/** The dialog shown last. */
	public static AlertDialog dialog() {
		// Idling first lets a show that was posted to the main looper become the latest dialog.
		// The result is null when no dialog has been shown, and the cast throws ClassCastException
		// when the latest dialog is not a support AlertDialog.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the positive button of the dialog shown last. */
	public static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles after the click so the button's handler, and what it posts, has run before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The field of a form's list (android.R.id.list) that shows this label; rows hold it in a frame. */
	public static View field(Activity form, String label) {
		ListView fields = (ListView) form.findViewById(android.R.id.list);
		for (int i = 0; fields != null && i < fields.getChildCount(); i++) {
			// Matches the row's first collected line exactly, because of the added newline: label
			// "Price" does not match a row starting "Price from". Only rows the ListView holds as
			// children are searched, so a row it has not laid out yields null.
			if (text(fields.getChildAt(i)).startsWith(label + "\n")) {
				// Returns the row's first child, the frame, not the row itself.
				return ((ViewGroup) fields.getChildAt(i)).getChildAt(0);
			}
		}
		return null;
	}

	/** The text field under a view, as of a dialog. */
	public static EditText edit(View view) {
		// Depth first, returns the first EditText in child order, or null when there is none.
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = edit(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
