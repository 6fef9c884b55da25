package ru.weltelor.android.auto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * What a user reads on a screen: the texts of the shown TextViews under a view, one a line.
 */
public final class Screen {

	private Screen() {
	}

	public static String text(View view) {
		StringBuilder result = new StringBuilder();
		collect(view, result);
		return result.toString();
	}

	private static void collect(View view, StringBuilder result) {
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
}
