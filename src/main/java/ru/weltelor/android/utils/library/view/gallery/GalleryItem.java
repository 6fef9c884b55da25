/*
 * The contract the gallery adapter relies on. getKey is matched against the gallery's set of
 * decoding keys, and bind draws the item into a recycled cell each time the cell is shown.
 */
package ru.weltelor.android.utils.library.view.gallery;

import android.view.View;
import android.widget.ImageView;

/**
 * One photo of a {@link LinearGalleryView}.
 */
public interface GalleryItem {

    /**
     * @return the key the gallery and its owner know the item by (a file path)
     */
    String getKey();

    int getType();

    /**
     * Shows the item in its row.
     *
     * @param imageView the row's image
     * @param item      the row, a {@link LinearGalleryItemView}
     */
    void bind(ImageView imageView, View item);
}
