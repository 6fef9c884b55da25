/*
 * Converts 8 dp to pixels once and adds it as a bottom offset to every row. Only adapter position
 * 0 also gets it as a top offset.
 */
package ru.weltelor.android.utils.library.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Keeps the rows of a vertical list apart: 8 dp above the first row and under every row.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ListItemDecoration(Context context) {
        space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A row not yet bound reports NO_POSITION (-1), which is not 0, so it gets bottom space
        // only.
        outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? space : 0, 0, space);
    }
}
