/*
 * Runs two FIFO transfer queues against an InfoManager: files keyed by path with a format, and
 * entries keyed by request URL with a caller key and token. Only the head of each queue is in
 * flight. The manager observes both InfoManager notifiers, and each result removes its item,
 * reports it to a listener, then starts the next head or signals idle to the state listener.
 * dequeueFile cancels the head when it is removed, and onQueueIdle detaches the observers, clears
 * both queues and drops the context and listeners, after which results no longer arrive.
 */
package ru.weltelor.android.utils.library;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import ru.weltelor.android.utils.library.api.progress.ProgressCallback;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;
import ru.weltelor.android.utils.library.mcc.app.FileProvider;
import ru.weltelor.android.utils.library.mcc.app.InfoManager;

public final class CacheManager implements Observer {

    /**
     * LinkedHashMap keeps insertion order, so the first key is the file in transfer; the value is
     * the format passed to download.
     */
    protected Map<String, Integer> queuedFiles = new LinkedHashMap<>();
    /**
     * Keyed by request URL; the value pairs the caller's key with the token sent with the request.
     */
    protected Map<String, PendingEntry> queuedEntries = new LinkedHashMap<>();

    protected InfoManager fileManager;
    protected Context context;
    protected String sessionId;
    protected ProgressListener listener;
    protected SelectionListener selectionListener;
    protected CacheListener stateListener;

    private FileProvider downloadOptions;

    public CacheManager(Context context, InfoManager provMgr) {
        this.fileManager = provMgr;
        this.context = context;
        // A fresh random id per manager; it is sent with every download and replaced by reset or
        // setUuid.
        this.sessionId = UUID.randomUUID().toString();

        provMgr.getFileUploadNotifier().addObserver(this);
        provMgr.getUploadNotifier().addObserver(this);
    }

    public void onQueueEmpty() {
        // Cancels the transfer in InfoManager but leaves both queues as they are.
        fileManager.cancelUpload();
    }

    public void setUuid(String id) {
        this.sessionId = id;
    }

    public void onQueueIdle() {
        // Detaching both notifiers first stops further update calls from reaching the cleared
        // state.
        fileManager.getFileUploadNotifier().deleteObserver(this);
        fileManager.getUploadNotifier().deleteObserver(this);

        queuedFiles.clear();
        queuedEntries.clear();

        context = null;
        listener = null;
        selectionListener = null;
        stateListener = null;
    }

    public void reset() {
        // No cancel is issued here, so a result for a transfer still running arrives for an
        // unqueued path and takes the clear-and-fail branch in update.
        queuedFiles.clear();
        queuedEntries.clear();
        this.sessionId = UUID.randomUUID().toString();
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setSelectionListener(SelectionListener l) { this.selectionListener = l; }

    public void setStateListener(CacheListener l) { this.stateListener = l; }

    public String getUuid() {
        return this.sessionId;
    }

    public boolean hasPending() {
        return (queuedFiles.size() > 0 || queuedEntries.size() > 0);
    }

    private void startDownload(String path, int format) {
        // A new ProgressReporter per file measures progress against that file; the options object
        // goes only with format 1, null otherwise.
        fileManager.download(format, sessionId, new File(path), new ProgressReporter(path),
                format == 1 ? downloadOptions : null);
    }

    public boolean isUploading(String path) {
        return queuedFiles.containsKey(path);
    }

    public void enqueueFile(String path, int format) {
        if (isUploading(path))
            return;

        queuedFiles.put(path, format);

        // Size 1 after the insert means the queue was empty and nothing is running; example:
        // enqueuing a then b starts a only, and b waits for a's result.
        if (1 == queuedFiles.size())
            startDownload(path, format);
    }

    private void requestEntry(String request, String token) {
        fileManager.saveFile(request, token);
    }

    public boolean isRemoving(String key) { return queuedEntries.containsKey(key); }

    public void enqueueEntry(String key, String requestUrl, String token) {
        // The map key is the request URL, so the duplicate check uses it; a repeated URL is
        // ignored.
        if (isRemoving(requestUrl))
            return;

        queuedEntries.put(requestUrl, new PendingEntry(key, token));

        if (1 == queuedEntries.size())
            requestEntry(requestUrl, token);
    }

    public void dequeueFile(String path) {
        if (0 == queuedFiles.size())
            return;

        // The head is read before removal so the code can tell whether the removed path was the
        // one in transfer. Example: with [a, b, c], removing b leaves a running; removing a
        // cancels it and starts b.
        Map.Entry<String, Integer> pending = queuedFiles.entrySet().iterator().next();
        queuedFiles.remove(path);

        // only the head of the queue is being transferred right now
        if (pending.getKey().equals(path)) {
            fileManager.cancelUpload();

            if (queuedFiles.size() > 0) {
                Map.Entry<String, Integer> first = queuedFiles.entrySet().iterator().next();
                startDownload(first.getKey(), first.getValue());
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof InfoManager.FileUploadResult) {
            InfoManager.FileUploadResult result = (InfoManager.FileUploadResult)data;
            String completedPath = result.path;

            // A result for a path that is not queued empties the whole queue and reports a failure
            // with a null path followed by onQueueEmpty.
            if (queuedFiles.remove(completedPath) == null) {
                queuedFiles.clear();
                if (null != listener)
                    listener.onUploadFailed(null);

                if (stateListener != null)
                    stateListener.onQueueEmpty();

                return;
            }

            // A nonzero status is reported as a failure and status 0 with the uploaded file's
            // data; in both cases the file has already left the queue.
            if (result.resultCode != 0) {
                if (null != listener)
                    listener.onUploadFailed(completedPath);
            } else {
                if (null != listener)
                    listener.onFileUploaded(completedPath, result.error);
            }

            // Starting the new head here keeps the queue moving one file at a time; an empty queue
            // is reported as idle instead.
            if (queuedFiles.size() > 0) {
                Map.Entry<String, Integer> next = queuedFiles.entrySet().iterator().next();
                startDownload(next.getKey(), next.getValue());
            } else if (stateListener != null) {
                stateListener.onQueueIdle();
            }

        } else if (data instanceof InfoManager.UploadResult) {
            InfoManager.UploadResult result = (InfoManager.UploadResult)data;
            // The result's path is the request URL used as the map key; listeners receive the
            // caller's key stored with it.
            PendingEntry pending = queuedEntries.remove(result.path);
            String original = pending != null ? pending.path : null;

            if (original == null) {
                queuedEntries.clear();
                if (selectionListener != null)
                    selectionListener.onDeselected(null);

                if (stateListener != null)
                    stateListener.onQueueEmpty();

                return;
            }

            // Codes 0 and -3 both report selection; any other code reports deselection.
            if (result.resultCode == 0 || result.resultCode == -3) {
                if (selectionListener != null)
                    selectionListener.onSelected(original);
            } else {
                if (selectionListener != null)
                    selectionListener.onDeselected(original);
            }

            if (queuedEntries.size() > 0) {
                Map.Entry<String, PendingEntry> next = queuedEntries.entrySet().iterator().next();
                // The next request is sent with the token stored for it.
                requestEntry(next.getKey(), next.getValue().key);
            } else if (stateListener != null) {
                stateListener.onQueueIdle();
            }
        }
    }

    public interface ProgressListener {
        public void onUploadFailed(String path);
        public void onProgress(String path, int progress);
        public void onFileUploaded(String path, FileError error);
    }

    public interface SelectionListener {
        public void onSelected(String path);
        public void onDeselected(String path);
    }

    public interface CacheListener {
        public void onQueueEmpty();
        public void onQueueIdle();
    }

    /**
     * path holds the key given to enqueueEntry, which SelectionListener receives; key holds the
     * token.
     */
    private final class PendingEntry {
        String path;
        String key;

        public PendingEntry(String path, String key) {
            this.path = path;
            this.key = key;
        }
    }

    private final class ProgressReporter implements ProgressCallback {
        private String path;
        private long bytesDone;
        private long totalBytes;

        public ProgressReporter(String path) {
            this.path = path;
            this.bytesDone = 0;
            // The total comes from the local file's length, read once when the reporter is made.
            this.totalBytes = new File(path).length();
        }

        @Override
        public void onProgress(long done, long total) {
            // progress is reported in degrees (0..360), only when it grew by more than one
            if (((float)(done - bytesDone) / totalBytes) * 360 <= 1)
                return;

            // Example: with a total of 3600 bytes, done 20 gives 2 degrees and is reported; a
            // later 25 adds only 0.5 and is skipped.
            this.bytesDone = done;

            if (null != listener)
                listener.onProgress(path, Math.round(((float) bytesDone / (float) totalBytes) * 360));
        }
    }
}
