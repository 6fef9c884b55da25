/*
 * Manages a form field of photos whose value is an ordered map from a path key to its uploaded
 * ImageLink, where a null link marks a failed upload. The gallery shows one item per key from the
 * items map: a LocalPhotoItem when the path exists as a file, and a PendingPhotoItem otherwise,
 * loaded through Universal Image Loader. A picked file becomes a LocalPhotoItem, and once its
 * thumbnail is decoded it is queued on photoController. The upload callbacks then write the result
 * into value and update the item's progress. Removing an uploaded photo hands it to the connector
 * rather than dropping it from value; onDeleted removes it later. refreshValue rebuilds the
 * gallery from value, the connector's deleting items and its pending keys, and it shows nothing
 * beyond the add item unless photoController is set and loaded.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.ui.RubricController;
import ru.weltelor.android.auto.model.form.FormController;
import ru.weltelor.android.auto.model.form.PhotoUploader;
import ru.weltelor.android.auto.model.objects.ImageLink;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.PhotoMapBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;
import ru.weltelor.android.utils.library.image.bitmap.decode.BitmapDecoder;
import ru.weltelor.android.utils.library.photo.PhotoReceiver;
import ru.weltelor.android.utils.library.view.gallery.AddingGalleryItem;
import ru.weltelor.android.utils.library.view.gallery.GalleryItem;
import ru.weltelor.android.utils.library.view.gallery.LinearGalleryAddingItemView;
import ru.weltelor.android.utils.library.view.gallery.LinearGalleryItemView;
import ru.weltelor.android.utils.library.view.gallery.LinearGalleryView;
import ru.weltelor.android.utils.library.view.gallery.RetryableGalleryItem;

public final class PhotoField extends FieldView<Map<String, ImageLink>>
        implements PhotoUploader.DeleteListener, PhotoUploader.UploadListener, PhotoReceiver {

    protected LinearGalleryView gallery;
    protected BaseAdapter galleryAdapter;
    protected PhotoMapBinder photoBinder;
    protected TextView messageView;

    /**
     * Decoded thumbnails keyed by path. A LocalPhotoItem decodes on its first bind and draws from
     * this cache afterwards.
     */
    protected Map<String, Bitmap> thumbnails;
    /**
     * Gallery items keyed by path, in the order of value's keys followed by keys still uploading.
     */
    protected LinkedHashMap<String, GalleryItem> items;

    private AddingGalleryItem addButtonItem;
    protected PhotoUploader photoController;

    //
    //  Constructors
    //

    public PhotoField(final Context context) {
        super(context);
        value = new LinkedHashMap<>();
        thumbnails = new HashMap<>();
        items = new LinkedHashMap<>();
    }

    /**
     * Registers this field as the controller's picker and as its upload and delete listener, and
     * as the uploader's listener when an uploader exists.
     */
    public void setFormPhotoController(final PhotoUploader photoController) {
        this.photoController = photoController;
        this.photoController.picker = this;
        if (this.photoController.uploader != null) {
            this.photoController.uploader.listener = this;
        }
        this.photoController.uploadListener = this;
        this.photoController.deleteListener = this;
    }

    @Override
    public boolean isValid() {
        // A valid field must also pass PhotoMapBinder's own check on the map.
        return super.isValid() && getValueBinder().isValid(value);
    }

    @Override
    public boolean isEmpty() {
        return (value == null || value.size() == 0);
    }

    @Override
    public ValueBinder<Map<String, ImageLink>> getValueBinder() {
        if (photoBinder == null) {
            photoBinder = new PhotoMapBinder();
        }
        return photoBinder;
    }

    //
    // Gallery field methods
    //

    @Override
    public void initLayout() {
        // The add item forwards clicks to AddPhotoListener, and it is added to the gallery again
        // after every clear.
        addButtonItem = new AddingGalleryItem(getContext().getString(R.string.add_photo), new AddPhotoListener());
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.field_select_photo, this, true);

        gallery = (LinearGalleryView) findViewById(R.id.gallery);
        // The grid's adapter is kept so that a decoded thumbnail for a failed photo can force the
        // grid to redraw.
        galleryAdapter = (BaseAdapter) ((AdapterView) gallery.findViewById(R.id.grid)).getAdapter();
        gallery.setOnGalleryItemsChangeListener(new GalleryListener());
        gallery.setAddItem(addButtonItem);
        addButtonItem.setEnabled(canAddMore());

        messageView = (TextView) findViewById(R.id.message);
        messageView.setVisibility(GONE);
    }

    @Override
    protected void initControl() {
        if (null == value) {
            value = new LinkedHashMap<>();
        }

    }

    @Override
    protected void refreshValue() {
        // Uploading keys are copied before items is cleared and the gallery rebuilt.
        final ArrayList<String> uploadingItems = getUploadingItems();
        items.clear();

        gallery.clear();
        gallery.setAddItem(addButtonItem);
        if (null != photoController && photoController.loaded) {
            final Set<String> formItems = value.keySet();
            final ArrayList<String> formItemsArray = new ArrayList<>(formItems);

            final Map<String, ImageLink> deletingItems = getDeletingItems();
            // Keys the connector holds for deletion stay in value but are hidden. For example,
            // value {a, b} with the connector holding b shows only a, followed by any uploading
            // keys.
            for (final Map.Entry<String, ImageLink> formItem : deletingItems.entrySet()) {
                if (formItemsArray.contains(formItem.getKey())) {
                    formItemsArray.remove(formItem.getKey());
                }
            }

            addItems(formItemsArray);
            // An uploading key that is also in value replaces the earlier item under the same key,
            // so no path appears twice.
            addItems(uploadingItems);

            gallery.setItems(new ArrayList<>(items.values()));
            addButtonItem.setEnabled(canAddMore());
            // Uploading items show progress again and lose any failed mark.
            clearUploadingFlags(uploadingItems);
            photoController.flushPending();
        }

        updateMessage();
        refreshStar();
    }

    private ArrayList<String> getUploadingItems() {
        return null == photoController ? new ArrayList<String>() : new ArrayList<>(
                photoController.photoView.connector.pendingKeys);
    }

    private Map<String, ImageLink> getDeletingItems() {
        return null == photoController ? new LinkedHashMap<String, ImageLink>() : photoController.photoView.connector
                .getItems();
    }

    private void addItems(final Collection<String> photos) {
        for (final String path : photos) {
            if (fileExists(path)) {
                final LocalPhotoItem localPhotoItem = new LocalPhotoItem(path);
                // A local item whose key maps to null in value was recorded by onUploadFailed as
                // failed, so it is drawn in its error state.
                localPhotoItem.failed = value.containsKey(path) && value.get(path) == null;
                items.put(path, localPhotoItem);
            } else {
                final PendingPhotoItem pendingPhotoItem = new PendingPhotoItem(path);
                items.put(path, pendingPhotoItem);
            }
        }
    }

    private void clearUploadingFlags(final Collection<String> photos) {
        for (final String uploadingItem : photos) {
            final GalleryItem item = items.get(uploadingItem);
            gallery.showProgress(item);
            if (item instanceof LocalPhotoItem) {
                ((LocalPhotoItem) item).failed = false;
            }
        }
    }

    private void updateMessage() {
        // When the controller has not loaded, the gallery is hidden and a red error takes its
        // place. Otherwise, in a reorderable gallery, the drag hint appears only when there are at
        // least two items.
        if (null != photoController && !photoController.loaded) {
            gallery.setVisibility(GONE);
            messageView.setVisibility(VISIBLE);
            messageView.setText(R.string.error_prepare_photos);
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.basic_red));
        } else if (gallery.isReorderable()) {
            messageView.setText(R.string.photo_dragndrop);
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.basic_text_inactive_color));
            messageView.setVisibility(gallery.getItemCount() < 2 ? GONE : VISIBLE);
        }
    }

    //
    // PhotoReceiver methods
    //

    @Override
    public void onPhotoPicked(final String path) {
        // Input is checked in this order: the photo limit, a path already in value, then whether
        // the file exists. A path that does not exist is ignored. Adding the item does not upload
        // it; the upload is queued when its thumbnail decode succeeds.
        if (gallery.getItemCount() == photoController.maxPhotos) {
            Toast.makeText(getContext(), getResources().getString(R.string.photos_max_count_reached, photoController.maxPhotos),
                    Toast.LENGTH_LONG).show();
        } else if (value.containsKey(path)) {
            Toast.makeText(getContext(), R.string.photo_already_added, Toast.LENGTH_LONG).show();
        } else if (fileExists(path)) {
            final LocalPhotoItem localPhotoItem = new LocalPhotoItem(path);
            gallery.addItem(localPhotoItem);
            items.put(path, localPhotoItem);
            addButtonItem.setEnabled(canAddMore());
            updateMessage();
        }
    }

    private boolean canAddMore() {
        // && binds tighter than ||, so this reads as no controller, or both below the limit and
        // loaded. With a limit of 10 and 10 items it returns false.
        return null == photoController || gallery.getItemCount() < photoController.maxPhotos && photoController.loaded;
    }

    private static boolean fileExists(final String path) {
        return null != path && new File(path).exists();
    }

    @Override
    public void onUploaded(final String key, final ImageLink photo) {
        putPhoto(key, photo);
    }

    private void putPhoto(final String key, final ImageLink photo) {
        // A null photo records a failed upload for the key. Invalid marking and the message are
        // updated along with the progress.
        value.put(key, photo);
        gallery.hideProgress(items.get(key));
        setShowInvalid(!isValid());
        notifyValueChanged();
        updateMessage();
    }

    @Override
    public void onUploadFailed(final String path) {
        // A null path clears every photo. It asks the FormController, which controller must be
        // here, to recreate the media, clears invalid marking and redraws.
        if (path == null) {
            value.clear();
            ((FormController) controller).recreateMedia();
            setShowInvalid(false);
            notifyValueChanged();
            refreshValue();
        } else {
            ((RetryableGalleryItem) items.get(path)).failed = true;
            putPhoto(path, null);
        }
    }

    @Override
    public void onUploadProgress(final String path, final int progress) {
        gallery.setProgress(items.get(path), progress);
    }

    @Override
    public void onDeleted(final String path) {
        // The gallery item was already removed in onItemRemoved; this drops the stored link and
        // enables the add button again.
        value.remove(path);
        addButtonItem.setEnabled(canAddMore());
        notifyValueChanged();
    }

    @Override
    public void onDeleteFailed(final String path) {
        // A null path resets the whole field as onUploadFailed does. In both cases refreshValue
        // rebuilds the gallery from value and the connector.
        if (path == null) {
            value.clear();
            ((FormController) controller).recreateMedia();
            setShowInvalid(false);
            notifyValueChanged();
        }
        refreshValue();
    }

    //
    // Misc
    //

    @Override
    protected void notifyValueChanged() {
        if (valueChangedListener != null) {
            // Listeners receive the binder's formatted form of the map, not the map itself.
            valueChangedListener.onValueChanged(getName(), getValueBinder().format(value));
        }
    }

    @Override
    public void setValue(final Map<String, ImageLink> value) {
        // An empty LinkedHashMap stands in for null, which keeps insertion order for reordering.
        super.setValue(null == value ? new LinkedHashMap<String, ImageLink>(0) : value);
    }

    //
    // Listeners
    //

    private final class GalleryListener implements LinearGalleryView.OnGalleryItemsChangeListener {
        @Override
        public void onItemAdded(final GalleryItem item) {
            notifyValueChanged();
        }

        @Override
        public void onItemRemoved(final GalleryItem itemToRemove) {
            // There are three cases. An uploaded photo is handed to the connector for deletion and
            // stays in value until onDeleted. A failed photo (null link) is removed from value at
            // once. A key not in value is still pending and is dropped from pendingKeys.
            if (null != itemToRemove) {
                final String path = itemToRemove.getKey();
                if (value.containsKey(path)) {
                    if (value.get(path) != null) {
                        if (null != path) {
                            final ImageLink image = value.get(path);
                            photoController.photoView.connector.addItem(path, image);
                        }
                    } else {
                        value.remove(path);
                    }
                } else {
                    gallery.hideProgress(itemToRemove);

                    if (null != path) {
                        final RubricController controller = photoController.photoView.connector;
                        // If the removed key was the first pending key, all photo loads are
                        // cancelled and the new first key is downloaded. With pending keys [a, b,
                        // c], removing a starts b, while removing b only drops it.
                        if (controller.pendingKeys.size() != 0) {
                            final String firstKey = controller.pendingKeys.iterator().next();
                            controller.pendingKeys.remove(path);
                            final boolean needToLoadNext = firstKey.equals(path);
                            if (needToLoadNext) {
                                App.getPhotoRepository().photoLoader.cancelAll();
                                if (controller.pendingKeys.size() > 0) {
                                    controller.downloadFile(controller.pendingKeys.iterator().next());
                                }
                            }
                        }
                    }
                }

                // Cleanup shared by all three cases.
                thumbnails.remove(path);
                items.remove(path);
                addButtonItem.setEnabled(canAddMore());
                updateMessage();
                setShowInvalid(!isValid());
                notifyValueChanged();
            }
        }

        @Override
        public void onItemsReordered(final List<GalleryItem> newList) {
            // The new order follows the gallery for keys in value, then appends value keys the
            // gallery lacks, such as hidden deleting ones. For example, value {a, b, c} with
            // gallery order [c, a] and b deleting becomes {c, a, b}. Keys still uploading are not
            // in value and are skipped.
            final Map<String, ImageLink> map = new LinkedHashMap<>();
            for (final GalleryItem item : newList) {
                final String key = item.getKey();
                if (value.containsKey(key)) {
                    map.put(key, value.get(key));
                }
            }
            for (final Map.Entry<String, ImageLink> entry : value.entrySet()) {
                if (!map.containsKey(entry.getKey())) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }

            value = map;
            notifyValueChanged();
        }
    }

    /**
     * Gallery item for a file on disk, identified by its path in equals and hashCode.
     */
    private final class LocalPhotoItem extends RetryableGalleryItem {
        private String path;

        public LocalPhotoItem(final String path) {
            this.path = path;
        }

        @Override
        public String getKey() {
            return path;
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void bind(final ImageView imageView, final View item) {
            // The first bind starts decoding the thumbnail into BitmapLoadListener. Once the
            // bitmap is cached, the base class draws it through getBitmap.
            if (!thumbnails.containsKey(path)) {
                App.getImageLoader().loadThumbnail(path, imageView, new BitmapLoadListener());
            } else {
                super.bind(imageView, item);
            }
        }

        @Override
        protected Bitmap getBitmap() {
            return thumbnails.get(path);
        }

        @Override
        protected Drawable getErrorDrawable() {
            return ContextCompat.getDrawable(getContext(), android.R.drawable.stat_notify_error);
        }

        @Override
        protected void onRetry() {
            // Retry clears the failed mark, shows progress and queues the path for upload again.
            failed = false;
            gallery.showProgress(this);
            photoController.queueUpload(path);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final LocalPhotoItem that = (LocalPhotoItem) o;

            return !(path != null ? !path.equals(that.path) : that.path != null);

        }

        @Override
        public int hashCode() {
            return path != null ? path.hashCode() : 0;
        }
    }

    /**
     * Gallery item for a path with no local file, displayed by Universal Image Loader with memory
     * and disk caching and power-of-two downsampling.
     */
    private final class PendingPhotoItem implements GalleryItem {
        private String path;
        private DisplayImageOptions displayOptions;

        public PendingPhotoItem(final String path) {
            this.path = path;

            final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.resetViewBeforeLoading(true);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);

            displayOptions = builder.build();
        }

        @Override
        public String getKey() {
            return path;
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void bind(final ImageView imageView, final View item) {
            ((LinearGalleryItemView) item).getOverlayView().setVisibility(INVISIBLE);
            item.setOnClickListener(null);
            ImageLoader.getInstance().displayImage(path, imageView, displayOptions, new ImageLoadListener());
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final PendingPhotoItem that = (PendingPhotoItem) o;

            return !(path != null ? !path.equals(that.path) : that.path != null);

        }

        @Override
        public int hashCode() {
            return path != null ? path.hashCode() : 0;
        }
    }

    private final class BitmapLoadListener implements BitmapDecoder.OnDecodeListener {
        @Override
        public void onDecodeStarted(final String path) {
            // Loading shows when decoding starts and hides as soon as progress is reported.
            gallery.showLoading(path);
        }

        @Override
        public void onDecodeProgress(final String path) {
            gallery.hideLoading(path);
        }

        @Override
        public void onDecodeSucceeded(final String path, final Bitmap bitmap) {
            gallery.hideLoading(path);
            // Decodes for paths removed in the meantime are ignored. A path not yet in value is a
            // new photo, so its upload is queued here. A path already stored as failed forces the
            // grid to redraw so the error state appears.
            if (items.containsKey(path)) {
                thumbnails.put(path, bitmap);
                final GalleryItem item = items.get(path);
                if (!value.containsKey(path)) {
                    if (photoController != null) {
                        gallery.showProgress(item);
                        if (null != path) {
                            photoController.queueUpload(path);
                        }
                    }
                } else if (item instanceof RetryableGalleryItem) {
                    // need here to update on photo error status in uploaded images
                    final RetryableGalleryItem localPhotoItem = (RetryableGalleryItem) item;
                    if (localPhotoItem.failed) {
                        galleryAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onDecodeFailed(final String path) {
            // Removes the item whose thumbnail could not be decoded and tells the user.
            gallery.removeItem(items.get(path));
            Toast.makeText(getContext(), R.string.photo_decode_failed, Toast.LENGTH_LONG).show();
        }
    }

    private final class AddPhotoListener implements LinearGalleryAddingItemView.OnAddClickListener {
        @Override
        public void onAddClick() {
            // Clicks do nothing until a controller with an uploader is set.
            if (photoController != null) {
                if (photoController.uploader != null) {
                    photoController.uploader.pickPhoto();
                }
            }
        }
    }

    private final class ImageLoadListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingStarted(final String path, final View view) {
            // A placeholder is shown until Universal Image Loader delivers the image.
            gallery.showLoading(path);
            ((ImageView) view).setImageResource(R.drawable.decode_photo_placeholder);
        }

        @Override
        public void onLoadingComplete(final String path, final View view, final Bitmap loadedImage) {
            gallery.hideLoading(path);
        }
    }
}
