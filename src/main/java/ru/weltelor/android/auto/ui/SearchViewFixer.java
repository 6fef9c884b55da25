/*
 * Removes the left inset of a search view by zeroing the left padding of its text field and the
 * left margin of its edit frame; any part not found is skipped.
 */
package ru.weltelor.android.auto.ui;

import android.support.design.R;
import android.view.View;
import android.view.ViewGroup;

public final class SearchViewFixer {
    public static void fixSearchView(View searchView) {
        View textView = searchView.findViewById(R.id.search_src_text);
        if (textView != null) {
            textView.setPadding(0, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        }
        View searchFrame = searchView.findViewById(R.id.search_edit_frame);
        if (searchFrame != null) {
            ((ViewGroup.MarginLayoutParams) searchFrame.getLayoutParams()).leftMargin = 0;
        }
    }
}
