/*
 * Coordinates photo work for a rubric by observing three loaders of the shared PhotoRepository and
 * reacting in update to whichever one notifies. Upload results pop keys from pendingKeys and start
 * the next path through downloadFile; delete results pop the first entry of items and start the
 * next through fetchItem; a PhotoListLoader result passes an ImageGallery to the rubrics listener.
 * The constructor registers as observer, and release must be called to unregister, cancel all
 * loader work and drop the context and most listeners. The UI learns of progress, per-item
 * outcomes and emptied queues through four listener interfaces.
 */
package ru.weltelor.android.auto.ui;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.app.photos.PhotoDeleteCallable;
import ru.weltelor.android.auto.app.photos.PhotoPrepareCallable;
import ru.weltelor.android.auto.app.photos.PhotoRepository;
import ru.weltelor.android.auto.app.photos.PhotoUploadCallable;
import ru.weltelor.android.auto.model.objects.ImageGallery;
import ru.weltelor.android.auto.model.objects.ImageLink;
import ru.weltelor.android.utils.library.api.progress.ProgressCallback;
import ru.weltelor.android.utils.library.data.Response;

public final class RubricController implements Observer {

    /**
     * Filled by callers; insertion order matters because update starts the oldest remaining key
     * next.
     */
    public Set<String> pendingKeys = new LinkedHashSet<>();

    /**
     * Insertion order matters: the first entry is the one whose delete is in flight, and update
     * removes that one when a result arrives.
     */
    protected Map<String, ImageLink> items = new LinkedHashMap<>();
    protected String rubricId;
    protected Context context;

    /**
     * Each listener is optional; every call site checks it for null first.
     */
    protected ItemListener itemListener;
    protected SelectionListener selectionListener;
    protected RubricsListener rubricsListener;
    protected EmptyListener emptyListener;

    public RubricController(Context context) {
        this.context = context;

        App.getPhotoRepository().photoLoader.observable.addObserver(this);
        App.getPhotoRepository().deleteLoader.observable.addObserver(this);
        App.getPhotoRepository().prepareLoader.observable.addObserver(this);
    }

    /**
     * Undoes the constructor's three addObserver calls; without it the repository's observables
     * keep this controller, and through it the context, reachable and still receiving results.
     */
    public final void release() {
        pendingKeys.clear();
        items.clear();
        cancelAll();

        App.getPhotoRepository().photoLoader.observable.deleteObserver(this);
        App.getPhotoRepository().deleteLoader.observable.deleteObserver(this);
        App.getPhotoRepository().prepareLoader.observable.deleteObserver(this);

        context = null;

        itemListener = null;
        selectionListener = null;
        emptyListener = null;
    }

    /**
     * Static and applied to the repository's shared loaders, so it cancels queued work no matter
     * which controller submitted it.
     */
    public static void cancelAll() {
        PhotoRepository repository = App.getPhotoRepository();
        repository.photoLoader.cancelAll();
        repository.deleteLoader.cancelAll();
        repository.prepareLoader.cancelAll();
    }

    public final void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    public final void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public final void setRubricsListener(RubricsListener listener) {
        this.rubricsListener = listener;
    }

    public final void setEmptyListener(EmptyListener listener) {
        this.emptyListener = listener;
    }

    public final void setRubricId(String rubricId) {
        this.rubricId = rubricId;
    }

    public final Map<String, ImageLink> getItems() {
        return items;
    }

    /**
     * True while either queue, uploads or deletes, still has entries.
     */
    public final boolean hasPending() {
        return pendingKeys.size() > 0 || items.size() > 0;
    }

    /**
     * Duplicate keys are ignored, and a delete starts only when the map goes from empty to one
     * entry; later entries wait for update. Example: adding A then B starts A only; when its
     * result arrives, A is removed and B starts.
     */
    public final void addItem(String key, ImageLink imageLink) {
        if (!items.containsKey(key)) {
            items.put(key, imageLink);
            if (items.size() == 1) {
                fetchItem(imageLink);
            }
        }
    }

    public final void downloadFile(String path) {
        PhotoRepository repository = App.getPhotoRepository();
        // The path serves three roles: the file to send, the key for progress reports, and the
        // param passed with the request.
        repository.photoLoader.executeWithParams(new PhotoUploadCallable(repository, rubricId, new File(path), new DownloadProgress(path)), path);
    }

    private void fetchItem(ImageLink item) {
        // Uses the link's own key for the request, and the current rubricId, which a gallery
        // result may have replaced.
        App.getPhotoRepository().deleteLoader.execute(new PhotoDeleteCallable(App.getPhotoRepository(), rubricId, item.key));
    }

    /**
     * Static: it only submits the prepare request and touches no controller state.
     */
    public static void loadRubric(long requestId, RubricParams params) {
        App.getPhotoRepository().prepareLoader.execute(new PhotoPrepareCallable(App.getPhotoRepository(), params, requestId));
    }

    @Override
    public final void update(Observable observable, Object data) {

        // The observable's class picks the branch; a notification from any other class is ignored.
        if (observable instanceof PhotoRepository.PhotoLoader) {

            PhotoRepository.PhotoLoader loader = (PhotoRepository.PhotoLoader) observable;

            TimedResult result = loader.result;

            String key = (String) result.param;

            // remove also returns false when the set is empty, so any result for a key that is not
            // queued resets everything: onItemStarted(null), then onEmpty.
            if (!pendingKeys.remove(key)) {
                // ключ не ожидался - чистим pending
                pendingKeys.clear();

                if (itemListener != null) {
                    itemListener.onItemStarted(null);
                }
                if (emptyListener != null) {
                    emptyListener.onEmpty();
                }

            } else {
                // A failure is reported only through onItemStarted with the key; for example key
                // "a.jpg" with errorCode 5 gives onItemStarted("a.jpg"), and the key is not queued
                // again.
                if (result.errorCode != 0) {
                    if (itemListener != null) {
                        itemListener.onItemStarted(key);
                    }
                } else {
                    ImageLink imageLink = (ImageLink) result.response;
                    if (itemListener != null) {
                        itemListener.onItemLoaded(key, imageLink);
                    }
                }

                // Only here, once a result has been handled, is the next queued path started, so
                // each queued upload waits for the one before it.
                if (pendingKeys.size() > 0) {
                    // если есть ещё - обрабатываем следующий
                    downloadFile(pendingKeys.iterator().next());
                } else {
                    // иначе - нотифаим пустоту
                    if (emptyListener != null) {
                        emptyListener.onEmpty();
                    }
                }
            }

        } else if (observable instanceof PhotoRepository.PhotoDeleteLoader) {

            RequestExecutor.ResultObservable loader = (PhotoRepository.PhotoDeleteLoader) observable;

            // An empty map means a delete result arrived with nothing queued; listeners get
            // onDeselected(null) and onEmpty.
            boolean hasItems = items.size() > 0;
            Response result = loader.result;

            if (!hasItems) {
                items.clear();
                if (selectionListener != null) {
                    selectionListener.onDeselected(null);
                }
                if (emptyListener != null) {
                    emptyListener.onEmpty();
                }
            } else {
                // The first entry is taken as this result's item, because within this class
                // fetchItem is called only for the current first entry.
                Map.Entry<String, ImageLink> entry = items.entrySet().iterator().next();
                String key = entry.getKey();

                items.remove(key);

                // A non-zero errorCode gives onDeselected for that key, zero gives onSelected;
                // either way the entry is already removed and is not retried.
                if (result.errorCode != 0) {
                    if (selectionListener != null) {
                        selectionListener.onDeselected(key);
                    }
                } else {
                    if (selectionListener != null) {
                        selectionListener.onSelected(key);
                    }
                }

                if (items.size() > 0) {
                    fetchItem(items.entrySet().iterator().next().getValue());
                } else {
                    // иначе - нотифаим пустоту
                    if (emptyListener != null) {
                        emptyListener.onEmpty();
                    }
                }
            }
        } else if (observable instanceof PhotoRepository.PhotoListLoader) {

            PhotoRepository.PhotoListLoader loader = (PhotoRepository.PhotoListLoader) observable;

            TimedResult result = loader.result;

            // A failed list result is dropped without notifying any listener.
            if (result.errorCode == 0) {
                ImageGallery gallery = (ImageGallery) result.response;

                // Later uploads and deletes use the gallery title as their rubric id.
                rubricId = gallery.title;

                // This local map shadows the field, so the delete queue is untouched; it is keyed
                // by url, and a repeated url keeps its first position with the later link as
                // value.
                Map<String, ImageLink> items = new LinkedHashMap<>();
                for (ImageLink link : gallery.images) {
                    items.put(link.url, link);
                }
                if (rubricsListener != null) {
                    rubricsListener.onRubricsLoaded(rubricId, items);
                }
            }
        }
    }

    public interface ItemListener {
        void onItemStarted(String key);
        /**
         * Called by DownloadProgress with a value on a scale of 0 to 360.
         */
        void onItemProgress(String key, int value);
        void onItemLoaded(String key, ImageLink value);
    }

    public interface EmptyListener {
        void onEmpty();
    }

    public interface SelectionListener {
        void onSelected(String key);
        void onDeselected(String key);
    }

    public interface RubricsListener {
        void onRubricsLoaded(String rubricId, Map<String, ImageLink> items);
    }

    /**
     * Reports upload progress on a 0 to 360 scale, and only once it has moved by more than one
     * unit since the last report. Example: total 1000, last reported 0: at 2 bytes the step is
     * 0.72 and is skipped; at 3 bytes it is 1.08, so 3 is stored and round(1.08) = 1 is reported.
     */
    private final class DownloadProgress implements ProgressCallback {

        private long total;
        private String path;
        private long downloaded;

        public DownloadProgress(String path) {
            this.path = path;
            this.downloaded = 0;
        }

        @Override
        public final void onProgress(long downloaded, long totalSize) {
            total = totalSize;

            float lastPercent = (float) (downloaded - this.downloaded) / total * 360;

            if (lastPercent > 1) {
                this.downloaded = downloaded;
                if (itemListener != null) {
                    itemListener.onItemProgress(path, Math.round((float) this.downloaded / total * 360));
                }
            }
        }
    }
}
