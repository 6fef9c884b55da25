/*
 * Holds the add cell's title, listener and enabled flag. It also keeps a link to the view
 * currently showing it, which that view sets in its bind.
 */
package ru.weltelor.android.utils.library.view.gallery;

/**
 * The "add photo" cell that closes a {@link LinearGalleryView}.
 */
public class AddingGalleryItem {
    final String title;
    final LinearGalleryAddingItemView.OnAddClickListener listener;
    /**
     * The fewest photos the owner's form accepts.
     */
    public int minCount = 0;
    boolean enabled = true;
    LinearGalleryAddingItemView view;

    public AddingGalleryItem(String title, LinearGalleryAddingItemView.OnAddClickListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The view may since have been rebound to another item, so it is refreshed only if it
        // still shows this one. Otherwise the new flag takes effect on the next bind.
        if (view != null && view.item == this) {
            view.bind(this);
        }
    }
}
