/*
 * Owns the photo list and two kinds of per-photo state: upload progress keyed by item, and
 * decoding keyed by getKey. GalleryAdapter turns them into cells, and every visible cell is
 * rebound after notifyDataSetChanged. Each mutator changes the list or a state collection and then
 * notifies. Only addItem, removeItem and a drag that moved something reach the listener. A drag
 * starts only while no photo uploads and there are at least two photos; the photo then moves live
 * as the pointer crosses other cells, and the final order is reported once when the drag ends.
 */
package ru.weltelor.android.utils.library.view.gallery;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.weltelor.android.utils.library.R;

/**
 * The photo strip of a form: a grid of {@link GalleryItem}s closed by an {@link AddingGalleryItem}.
 * Each photo shows its state: decoding (spinner), uploading (progress), failed (error mark, tap to
 * retry) or done. A photo leaves through its remove button, and while nothing uploads the photos
 * are reordered by dragging one after a long press.
 */
public class LinearGalleryView extends LinearLayout {

    public interface OnGalleryItemsChangeListener {
        void onItemAdded(GalleryItem item);

        void onItemRemoved(GalleryItem item);

        /**
         * @param items the photos in their new order
         */
        void onItemsReordered(List<GalleryItem> items);
    }

    /**
     * The same adapter instance is set on the grid, so callers can notify it directly.
     */
    public final GalleryAdapter adapter = new GalleryAdapter();
    /**
     * The display order; the add cell always follows the last photo.
     */
    protected final List<GalleryItem> items = new ArrayList<>();
    /**
     * Upload progress of the items in upload, -1 while it is unknown.
     */
    protected final Map<GalleryItem, Integer> progress = new HashMap<>();
    /**
     * Keys of the items whose thumbnails are being decoded.
     */
    protected final Set<String> loading = new HashSet<>();
    protected AddingGalleryItem addItem;
    protected OnGalleryItemsChangeListener listener;
    private final GridView grid;
    /**
     * -1 means no drag from this gallery is in progress; dragMoved records whether the current
     * drag reordered anything.
     */
    private int dragPosition = -1;
    private boolean dragMoved = false;

    public LinearGalleryView(Context context) {
        this(context, null);
    }

    public LinearGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        final float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        grid = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // All rows are shown, since the gallery sits inside a scrolling form.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST));
            }
        };
        grid.setId(R.id.grid);
        // Columns are auto-fitted at 88 dp and stretched. For example, a 360 dp width with 4 dp
        // spacing fits (360 + 4) / (88 + 4) = 3 columns, and the 88 dp left over widens each to
        // about 117 dp.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth((int) (88 * dp));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setHorizontalSpacing((int) (4 * dp));
        grid.setVerticalSpacing((int) (4 * dp));
        grid.setAdapter(adapter);
        // The listener is set on the grid rather than on each cell, so the drag coordinates are in
        // grid space for pointToPosition.
        grid.setOnDragListener(new DragListener());
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnGalleryItemsChangeListener(OnGalleryItemsChangeListener listener) {
        this.listener = listener;
    }

    public void setAddItem(AddingGalleryItem item) {
        addItem = item;
        // Passing null removes the add cell from the count.
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the photos without telling the listener; the progress of photos that stay is kept.
     */
    public void setItems(List<GalleryItem> newItems) {
        items.clear();
        items.addAll(newItems);
        // Progress of photos no longer in the list is dropped; decoding keys are left as they are.
        progress.keySet().retainAll(items);
        adapter.notifyDataSetChanged();
    }

    public void addItem(GalleryItem item) {
        // A null item, or one already present by equals, is ignored with no notify and no
        // callback.
        if (item != null && !items.contains(item)) {
            items.add(item);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onItemAdded(item);
            }
        }
    }

    public void removeItem(GalleryItem item) {
        if (item != null && items.remove(item)) {
            // Dropping the progress of a removed photo lets reordering resume if it was the last
            // upload.
            progress.remove(item);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onItemRemoved(item);
            }
        }
    }

    /**
     * Drops the photos, their states and the add item.
     */
    public void clear() {
        items.clear();
        progress.clear();
        loading.clear();
        // The listener is not told and stays set; a null add item also removes the add cell.
        addItem = null;
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * @return true while no photo uploads, when the photos may be dragged
     */
    public boolean isReorderable() {
        // For example, a single photo at -1 blocks dragging for the whole gallery.
        return progress.isEmpty();
    }

    public boolean isReady() {
        return isReorderable();
    }

    /**
     * Marks the item as uploading, with its progress unknown until {@link #setProgress}.
     */
    public void showProgress(GalleryItem item) {
        // -1 makes the cell's bar indeterminate.
        setProgress(item, -1);
    }

    public void setProgress(GalleryItem item, int value) {
        if (item != null) {
            // Values are stored as given; the cell shows negatives as an indeterminate bar at 0,
            // and the bar's maximum is 100.
            progress.put(item, value);
            adapter.notifyDataSetChanged();
        }
    }

    public void hideProgress(GalleryItem item) {
        // The adapter is notified only when something was actually removed.
        if (progress.remove(item) != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void startProgress(GalleryItem item) {
        showProgress(item);
    }

    public void stopProgress(GalleryItem item) {
        hideProgress(item);
    }

    /**
     * Marks the thumbnail of the item with this key as decoding.
     */
    public void showLoading(String key) {
        // Set.add returns false for a key already present, which avoids a redundant rebind.
        if (key != null && loading.add(key)) {
            adapter.notifyDataSetChanged();
        }
    }

    public void hideLoading(String key) {
        if (loading.remove(key)) {
            adapter.notifyDataSetChanged();
        }
    }

    public void startLoading(String key) {
        showLoading(key);
    }

    public void stopLoading(String key) {
        hideLoading(key);
    }

    public final class GalleryAdapter extends BaseAdapter {

        public int getPhotoCount() {
            return items.size();
        }

        @Override
        public int getCount() {
            // One extra position for the add cell when it is set.
            return items.size() + (addItem != null ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Any position past the photos maps to the add item.
            return position < items.size() ? items.get(position) : addItem;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when photos are reordered.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the list recycle each kind of cell only for its own positions,
            // so the casts of convertView below hold.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < items.size() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 1) {
                final LinearGalleryAddingItemView view = convertView != null
                        ? (LinearGalleryAddingItemView) convertView
                        : new LinearGalleryAddingItemView(getContext());
                // Rebinding each time refreshes the cell's link from the add item.
                view.bind(addItem);
                return view;
            }
            final LinearGalleryItemView view;
            if (convertView != null) {
                view = (LinearGalleryItemView) convertView;
            } else {
                view = new LinearGalleryItemView(getContext());
                // The long-press listener is attached once, when the cell is created; recycled
                // cells keep it.
                view.setOnLongClickListener(new DragStarter());
            }
            final GalleryItem item = items.get(position);
            // Refreshed on every bind because a recycled cell can move to another position.
            view.position = position;
            view.overlayView.setVisibility(VISIBLE);
            // The new listener captures this bind's item, and removal goes through removeItem so
            // the gallery listener hears it.
            view.overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(item);
                }
            });
            // The click listener and error mark are reset before item.bind, so a recycled cell
            // keeps no retry from its previous photo; RetryableGalleryItem.bind sets them again
            // for a failed photo.
            view.setOnClickListener(null);
            view.errorView.setVisibility(GONE);
            view.loadingView.setVisibility(loading.contains(item.getKey()) ? VISIBLE : GONE);
            final Integer value = progress.get(item);
            view.progressView.setVisibility(value != null ? VISIBLE : GONE);
            if (value != null) {
                // For example, -1 gives an indeterminate bar held at 0, and 40 gives a determinate
                // bar at 40 of 100.
                view.progressView.setIndeterminate(value < 0);
                view.progressView.setProgress(Math.max(value, 0));
            }
            // Called last so the item can override the states set above.
            item.bind(view.imageView, view);
            return view;
        }
    }

    private final class DragStarter implements View.OnLongClickListener {
        @Override
        @SuppressWarnings("deprecation")
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, for example while any photo
            // uploads or with a single photo.
            if (!isReorderable() || items.size() < 2) {
                return false;
            }
            // Only photo cells get this listener, so the cast holds. The drag state lives in
            // dragPosition, which is why the ClipData is empty; startDrag is deprecated from API
            // 24, hence the suppression.
            dragPosition = ((LinearGalleryItemView) v).position;
            v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), null, 0);
            return true;
        }
    }

    private final class DragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Location events are ignored unless a drag was started here.
            if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION && dragPosition >= 0) {
                final int position = grid.pointToPosition((int) event.getX(), (int) event.getY());
                // INVALID_POSITION (-1), the add cell and the current position itself are ignored.
                if (position >= 0 && position < items.size() && position != dragPosition) {
                    // Remove, then insert at the target. For example, [A, B, C] dragged from 0 to
                    // 2 becomes [B, C] and then [B, C, A]; dragPosition becomes 2, so the next
                    // move starts from there.
                    items.add(position, items.remove(dragPosition));
                    dragPosition = position;
                    dragMoved = true;
                    adapter.notifyDataSetChanged();
                }
            } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                if (dragMoved && listener != null) {
                    // Reported once per drag and only if something moved; the listener gets a copy
                    // of the list.
                    listener.onItemsReordered(new ArrayList<>(items));
                }
                dragPosition = -1;
                dragMoved = false;
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps the grid
            // receiving the rest of the drag.
            return true;
        }
    }
}
