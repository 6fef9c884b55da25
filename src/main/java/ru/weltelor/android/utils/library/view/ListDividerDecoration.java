/*
 * Reads the theme's divider drawable once. getItemOffsets reserves its intrinsic height below each
 * qualifying row, and onDraw paints the divider into that gap. Both passes share hasDivider, so
 * the space and the drawing always agree. A row gets neither when it is the last adapter item, has
 * no adapter position yet, or the theme has no divider.
 */
package ru.weltelor.android.utils.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider (android:listDivider) under every row of a vertical list
 * except the last one.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public ListDividerDecoration(Context context) {
        // One attribute is requested, so the drawable is at index 0; recycle returns the array to
        // the pool.
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        final int position = parent.getChildAdapterPosition(view);
        // For example, with 5 items positions 0 to 3 get a divider and position 4 does not. An
        // unbound row reports NO_POSITION and is skipped.
        return divider != null && position != RecyclerView.NO_POSITION
                && position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? divider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list's width minus its horizontal padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Adding the bottom margin and the translation places the divider under the row as
                // laid out, and keeps it attached while the row animates.
                final int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                        + Math.round(child.getTranslationY());
                divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        }
    }
}
