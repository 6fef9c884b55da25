/*
 * Connects a ChatPresenter's view callbacks and media selection for one rubric's photos. Images
 * chosen before a MediaPicker is set are held in pendingUris until flushPending passes them to the
 * MediaChooser. Presenter results go to the optional upload, delete and update listeners, with
 * toasts on failures. attach must run before addPhoto or addCameraPhoto have any effect, and
 * bindView before isReady or queueUpload, since those read photoView.connector.
 */
package ru.weltelor.android.auto.model.form;

import android.app.Activity;
import android.net.Uri;
import android.support.design.R;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.model.objects.ImageLink;
import ru.weltelor.android.auto.ui.presenter.ChatPresenter;
import ru.weltelor.android.auto.ui.RubricController;
import ru.weltelor.android.utils.library.media.MediaCallback;
import ru.weltelor.android.utils.library.media.MediaChooser;
import ru.weltelor.android.utils.library.media.MediaPicker;

/**
 * Photo selection and upload with presenter integration
 */
public final class PhotoUploader implements ChatPresenter.ChatView, MediaCallback {
    public MediaPicker picker;
    private ResetListener stateListener;
    /**
     * Callback for upload result
     */
    public UploadListener uploadListener;
    /**
     * Callback for delete result
     */
    public DeleteListener deleteListener;
    /**
     * Callback for loaded images
     */
    UpdateListener updateListener;
    public MediaChooser uploader;
    /**
     * Images are loaded
     */
    public boolean loaded = false;
    public int maxPhotos = 20;
    String rubricId;
    /**
     * Selected images kept until a picker is set
     */
    private List<Uri> pendingUris;
    /**
     * Activity context for selection
     */
    private Activity activity;
    public ChatPresenter photoView;

    public PhotoUploader(String id, boolean needsLoad) {
        this.rubricId = id;
        this.pendingUris = new ArrayList<>();
        // loaded starts true when no load is needed; otherwise showItems sets it once images
        // arrive.
        this.loaded = !needsLoad;
    }

    /**
     * @param activity Activity context for selection
     */
    public final void attach(Activity activity) {
        this.activity = activity;
        this.uploader = new MediaChooser(activity, App.getMediaStorage());
        // Copies the picker reference held now. Assigning picker later does not change this field
        // on the chooser.
        this.uploader.picker = this.picker;
        this.uploader.itemLayout = R.layout.select_dialog_item_material;
    }

    public final void bindView(ChatPresenter view) {
        this.photoView = view;
        view.connector.setRubricId(this.rubricId);
    }

    public final boolean isReady() {
        // Needs bindView first, because photoView is null until then.
        return this.photoView.connector.hasPending();
    }

    /**
     * Passes the delayed selection to the chooser once a picker is set
     */
    public final void flushPending() {
        // While picker is null, nothing happens and the queued uris are kept.
        if (this.picker != null) {
            Iterator uris = this.pendingUris.iterator();
            while (uris.hasNext()) {
                this.uploader.addImage((Uri) uris.next());
            }

            // Cleared after every uri has been passed, so each reaches the chooser only once.
            this.pendingUris.clear();
        }
    }

    /**
     * Queues the path; the first one in the queue starts at once
     */
    public final void queueUpload(String path) {
        RubricController connector = this.photoView.connector;
        // A path already queued is ignored.
        if (!connector.pendingKeys.contains(path)) {
            connector.pendingKeys.add(path);
            // Only the first path in an empty queue starts downloading. Example: adding "a" to an
            // empty queue downloads it; adding "b" while "a" is queued only grows the queue to 2.
            if (connector.pendingKeys.size() == 1) {
                connector.downloadFile(path);
            }
        }
    }

    /**
     * Pass to the chooser or delay the image
     */
    @Override
    public final void addPhoto(Uri uri) {
        // Before attach the uploader is null and the uri is dropped, not queued.
        if (this.uploader != null) {
            if (this.picker != null) {
                this.uploader.addImage(uri);
            } else {
                this.pendingUris.add(uri);
            }
        }
    }

    /**
     * Pass to the chooser or delay the camera photo
     */
    @Override
    public final void addCameraPhoto(boolean removable) {
        if (this.uploader != null) {
            if (this.picker != null) {
                this.uploader.onCameraResult(removable);
            } else {
                // The camera photo's path is read from the chooser's saved state under
                // "current_path".
                String path = this.uploader.getState().getString("current_path");
                // A missing or empty path means there is no photo to queue.
                if (!TextUtils.isEmpty(path)) {
                    this.pendingUris.add(Uri.fromFile(new File(path)));
                }
            }
        }
    }

    @Override
    public final void showItem(String key, ImageLink image) {
        if (this.uploadListener != null) {
            this.uploadListener.onUploaded(key, image);
        }
    }

    @Override
    public final void showMessage(String id) {
        // A null id shows the general error; otherwise the upload-specific message is shown, and
        // then the listener is told.
        Toast.makeText(activity,
                id == null ? ru.weltelor.android.auto.r74.R.string.error_add_common_photo
                : ru.weltelor.android.auto.r74.R.string.error_add_upload_photo,
                Toast.LENGTH_LONG).show();
        if (uploadListener != null) {
            uploadListener.onUploadFailed(id);
        }
    }

    @Override
    public final void showProgress(String id, int progress) {
        if (uploadListener != null) {
            uploadListener.onUploadProgress(id, progress);
        }
    }

    @Override
    public final void showNotice(String id) {
        if (deleteListener != null) {
            deleteListener.onDeleted(id);
        }
    }

    @Override
    public final void showWarning(String id) {
        // Same choice as showMessage, with the delete-specific message for a non-null id.
        Toast.makeText(activity,
                id == null ? ru.weltelor.android.auto.r74.R.string.error_add_common_photo
                : ru.weltelor.android.auto.r74.R.string.error_add_delete_photo,
                Toast.LENGTH_LONG).show();
        if (deleteListener != null) {
            deleteListener.onDeleteFailed(id);
        }
    }

    @Override
    public final void showDisconnected() {
        if (this.stateListener != null) {
            stateListener = null;
        }
    }

    @Override
    public final void showItems(String id, Map<String, ImageLink> items) {
        // rubricId is replaced by the id the presenter reports along with the images.
        this.loaded = true;
        this.rubricId = id;
        if (this.updateListener != null) {
            this.updateListener.onImagesLoaded(id, items);
        }
    }

    /**
     * This method and the two after it ignore these presenter callbacks.
     */
    @Override
    public final void showSuccess() {}

    @Override
    public final void showFailure() {}

    @Override
    public final void onId(long id) {}


    public interface UpdateListener {
        /**
         * @param key Rubric id
         * @param items All images
         */
        void onImagesLoaded(String key, Map<String, ImageLink> items);
    }

    public interface ResetListener {
    }

    public interface DeleteListener {
        void onDeleted(String key);

        void onDeleteFailed(String key);
    }

    public interface UploadListener {
        /**
         * @param key Uploaded image key
         * @param progress Upload progress
         */
        void onUploadProgress(String key, int progress);

        /**
         * @param key Uploaded image key
         * @param image Uploaded image
         */
        void onUploaded(String key, ImageLink image);

        void onUploadFailed(String key);
    }
}
