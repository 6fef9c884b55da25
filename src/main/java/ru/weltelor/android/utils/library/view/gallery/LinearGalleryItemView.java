/*
 * Stacks five children in a FrameLayout, in drawing order. The centre-cropped thumbnail fills the
 * cell, the error mark and decoding spinner sit centred at 32 dp, and a horizontal 0 to 100 bar
 * runs along the bottom. The 24 dp remove button sits at the top end on a half-transparent black
 * background. All but the thumbnail and the remove button start hidden; the gallery adapter sets
 * each child's state on every bind.
 */
package ru.weltelor.android.utils.library.view.gallery;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A square photo cell: the thumbnail, a spinner while it decodes, the upload progress along the
 * bottom, the error mark of a failed upload and the remove button in the corner (the overlay).
 */
public class LinearGalleryItemView extends FrameLayout {
    final ImageView imageView;
    final ImageView errorView;
    final ProgressBar loadingView;
    final ProgressBar progressView;
    final ImageView overlayView;
    /**
     * Written by the gallery adapter on every bind and read when a long press starts a drag.
     */
    int position;

    public LinearGalleryItemView(Context context) {
        super(context);
        // One dp in whole pixels, multiplied below for the child sizes.
        final int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        setBackgroundColor(Color.LTGRAY);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        errorView = new ImageView(context);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(32 * dp, 32 * dp, Gravity.CENTER));

        loadingView = new ProgressBar(context);
        loadingView.setIndeterminate(true);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(32 * dp, 32 * dp, Gravity.CENTER));

        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The gallery passes upload percentages, so the bar runs from 0 to 100.
        progressView.setMax(100);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        overlayView = new ImageView(context);
        overlayView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // ARGB black at half alpha, so the remove icon stays visible over any photo.
        overlayView.setBackgroundColor(0x80000000);
        addView(overlayView, new LayoutParams(24 * dp, 24 * dp, Gravity.TOP | Gravity.END));
    }

    /**
     * @return the remove button drawn over the photo
     */
    public ImageView getOverlayView() {
        return overlayView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both dimensions, so every cell is as tall as its column is
        // wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
