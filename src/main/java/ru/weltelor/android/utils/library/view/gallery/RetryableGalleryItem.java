/*
 * Draws the thumbnail and the failed state into a gallery cell on each bind. The failed flag is
 * public and read only at bind time, so a change shows after the gallery rebinds the cell, for
 * example through notifyDataSetChanged.
 */
package ru.weltelor.android.utils.library.view.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * A photo whose upload can fail. A failed item shows the error drawable over its thumbnail, and a
 * tap on it retries.
 */
public abstract class RetryableGalleryItem implements GalleryItem {
    public boolean failed = false;

    @Override
    public void bind(ImageView imageView, View item) {
        // A null bitmap clears the image, leaving the cell's grey background.
        imageView.setImageBitmap(getBitmap());
        // The row must be a LinearGalleryItemView, or this cast throws.
        final ImageView errorView = ((LinearGalleryItemView) item).errorView;
        if (failed) {
            errorView.setImageDrawable(getErrorDrawable());
            errorView.setVisibility(View.VISIBLE);
            // A tap anywhere on the cell retries, not only on the error mark.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        } else {
            errorView.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled cell from retrying for a photo that has not
            // failed.
            item.setOnClickListener(null);
        }
    }

    /**
     * @return the thumbnail, or null while it is not decoded
     */
    protected abstract Bitmap getBitmap();

    protected abstract Drawable getErrorDrawable();

    protected abstract void onRetry();
}
