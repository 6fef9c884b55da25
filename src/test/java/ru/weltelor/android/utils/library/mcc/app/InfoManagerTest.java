/*
 * Runs InfoManager and CacheManager against a LoopbackServer whose handler answers the upload,
 * delete and feedback calls under /api/. The handler maps each key it issues to the uuid the file
 * was uploaded under. Feedback passes only when every key it names was uploaded under the uuid it
 * sends, and the keys it accepts go to sentKeys. Each test starts work through the cache or the
 * manager, then waits on one of the manager's task fields with finish, so listener and observer
 * calls have run before the asserts.
 */
package ru.weltelor.android.utils.library.mcc.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import ru.weltelor.android.utils.library.CacheManager;
import ru.weltelor.android.utils.library.api.LoopbackServer;
import ru.weltelor.android.utils.library.mcc.api.feedback.FeedbackData;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;

/**
 * A plain Application is used, so no app-specific onCreate runs before the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfoManagerTest {

    @Rule
    public final LoopbackServer server = new LoopbackServer();
    /** Uploaded file keys and the upload session of each */
    private final Map<String, String> files = new HashMap<>();
    private final List<String> sentKeys = new ArrayList<>();
    /**
     * Holds progress values, observer results and selection messages in the order they arrive; it
     * is cleared between phases so the next phase's entries start at index 0.
     */
    private final List<Object> results = new ArrayList<>();
    private InfoManager manager;
    private CacheManager cache;

    @Before
    public void startManager() {
        server.handle("/api/", new LoopbackServer.Answer() {
            @Override
            protected JSONObject answer(String path, Map<String, List<String>> params) throws Exception {
                return InfoManagerTest.this.answer(path, params);
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // A null executor makes InfoManager build its own with the MCC verifier
        manager = new InfoManager(new AppPreferences(context, "mcc_prefs"), null);
        // The cache is built on this manager; after calling the cache, the tests wait on the
        // manager's task fields.
        cache = new CacheManager(context, manager);
    }

    private JSONObject answer(String path, Map<String, List<String>> params) throws Exception {
        // An upload with no file part is refused with 1105. Otherwise the key is "k" plus the
        // map's new size, so the first upload gets k1, url /img/k1.jpg and urlThumb /img/sk1.jpg.
        if (path.endsWith("/files/upload")) {
            if (!params.containsKey("file")) {
                return new JSONObject().put("error", 1105).put("message", "Нет файла");
            }
            String key = "k" + (files.size() + 1);
            files.put(key, params.get("uuid").get(0));
            return new JSONObject().put("error", 0).put("file", new JSONObject().put("key", key)
                    .put("uuid", params.get("uuid").get(0)).put("url", "/img/" + key + ".jpg").put("urlThumb", "/img/s" + key + ".jpg"));
        }
        if (path.endsWith("/files/delete")) {
            // A known key is removed and answered 0; an unknown one, such as k9, gets -1.
            return new JSONObject().put("error", files.remove(params.get("key").get(0)) != null ? 0 : -1);
        }
        // feedback/add: every sorted key must belong to the upload session
        for (String key : params.get("uploader_sorting[]")) {
            // A key that was never uploaded (files.get gives null), or that was uploaded under
            // another uuid, fails the whole request with 1011; keys checked before it stay in
            // sentKeys.
            if (!params.get("uploader_uuid").get(0).equals(files.get(key))) {
                return new JSONObject().put("error", 1011).put("message", "Файл не найден");
            }
            sentKeys.add(key);
        }
        return new JSONObject().put("error", 0);
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // Throws TimeoutException after 10 s. Once the background work is done, idling the main
        // looper runs onPostExecute and the other posted callbacks, which would otherwise stay
        // queued.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackIsSentWithTheKeysOfItsUploadedFiles() throws Exception {
        final Map<String, FileError> uploaded = new HashMap<>();
        // Failures are not recorded, so a failed upload leaves the path out of uploaded and makes
        // file below null.
        cache.setProgressListener(new CacheManager.ProgressListener() {
            @Override
            public void onUploadFailed(String path) {
            }

            @Override
            public void onProgress(String path, int progress) {
                results.add(progress);
            }

            @Override
            public void onFileUploaded(String path, FileError error) {
                uploaded.put(path, error);
            }
        });
        File photo = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[2048]);
        out.close();

        // as SessionPresenter.sendWithPriority for a picked photo
        cache.enqueueFile(photo.getPath(), 1);
        finish(manager.downloadTask);
        FileError file = uploaded.get(photo.getPath());
        // The handler echoes the uuid it received, so this checks that the upload went out under
        // the cache's uuid.
        assertEquals(cache.getUuid(), file.uuid);
        // the whole body went out: the last progress is the full circle
        assertEquals(360, results.get(results.size() - 1));
        results.clear();

        // as FeedbackFragment.submitFeedback with that photo
        FeedbackData data = new FeedbackData("Иван", "ivan@example.com", "", "Не грузятся фото");
        // This must match the upload's uuid, or the handler answers 1011 for the key.
        data.uuid = cache.getUuid();
        data.fileKeys = new String[]{file.key};
        manager.getConfigNotifier().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object result) {
                results.add(result);
            }
        });
        manager.sendFeedback(data);
        finish(manager.sendRequestTask);

        assertEquals(0, ((InfoManager.ConfigResult) results.get(0)).resultCode);
        assertEquals(Arrays.asList(file.key), sentKeys);
    }

    @Test
    public void deleteOfAFileTheServerDoesNotKnowCountsAsDone() throws Exception {
        cache.setSelectionListener(new CacheManager.SelectionListener() {
            @Override
            public void onSelected(String path) {
                results.add("deleted " + path);
            }

            @Override
            public void onDeselected(String path) {
                results.add("kept " + path);
            }
        });

        // as FeedbackFragment removing a photo whose upload the server has dropped
        cache.enqueueEntry("/photos/a.jpg", "k9", cache.getUuid());
        finish(manager.fileSaveTask);

        assertEquals(Arrays.<Object>asList("deleted /photos/a.jpg"), results);
    }
}
