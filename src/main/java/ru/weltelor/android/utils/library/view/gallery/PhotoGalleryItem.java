/*
 * Adapts RetryableGalleryItem to a path-based item. The path doubles as the gallery key,
 * getThumbnail supplies getBitmap and retry serves onRetry, so subclasses implement only the
 * path-named methods.
 */
package ru.weltelor.android.utils.library.view.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * A retryable photo known by its file path.
 */
public abstract class PhotoGalleryItem extends RetryableGalleryItem {

    public abstract String getPath();

    @Override
    public String getKey() {
        return getPath();
    }

    @Override
    public void bind(ImageView imageView, View item) {
        // Every bind goes through loadThumbnail, so overriding loadThumbnail changes what each
        // bind shows.
        loadThumbnail(imageView, item);
    }

    /**
     * Shows the decoded thumbnail and the failed state.
     */
    public void loadThumbnail(ImageView imageView, View progress) {
        // The row view passed here reaches RetryableGalleryItem.bind, which casts it to
        // LinearGalleryItemView.
        super.bind(imageView, progress);
    }

    protected abstract Bitmap getThumbnail();

    protected abstract void retry();

    @Override
    protected Bitmap getBitmap() {
        return getThumbnail();
    }

    @Override
    protected void onRetry() {
        retry();
    }
}
