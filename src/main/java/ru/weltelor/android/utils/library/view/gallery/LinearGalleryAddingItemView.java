/*
 * Builds a plus icon above a 12 sp title and acts as its own click listener. bind keeps a two-way
 * link with its AddingGalleryItem. When a recycled cell gets a different item, bind clears the old
 * item's link first, so AddingGalleryItem.setEnabled only refreshes a cell that still shows it.
 */
package ru.weltelor.android.utils.library.view.gallery;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The cell of an {@link AddingGalleryItem}: a plus and the item's title. A disabled item is
 * dimmed and ignores taps.
 */
public class LinearGalleryAddingItemView extends LinearLayout implements View.OnClickListener {

    public interface OnAddClickListener {
        void onAddClick();
    }

    final TextView titleView;
    AddingGalleryItem item;

    public LinearGalleryAddingItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        final ImageView plus = new ImageView(context);
        plus.setImageResource(android.R.drawable.ic_input_add);
        addView(plus);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(titleView);
        setOnClickListener(this);
    }

    void bind(AddingGalleryItem item) {
        if (this.item != null && this.item != item) {
            // Without this the old item would still point here and, when its enabled flag changed,
            // would overwrite the new item's state.
            this.item.view = null;
        }
        this.item = item;
        item.view = this;
        titleView.setText(item.title);
        setEnabled(item.enabled);
        // A disabled item is drawn at 40% opacity.
        setAlpha(item.enabled ? 1f : 0.4f);
    }

    @Override
    public void onClick(View v) {
        // The enabled flag is checked here as well as through setEnabled, and a null listener is
        // ignored.
        if (item != null && item.enabled && item.listener != null) {
            item.listener.onAddClick();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height too, so the cell is square: a 200 px column gives
        // a 200 px tall cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
