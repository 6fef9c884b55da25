package ru.weltelor.android.utils.library.mcc.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import ru.weltelor.android.utils.library.CacheManager;
import ru.weltelor.android.utils.library.mcc.api.feedback.FeedbackData;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfoManagerTest {

    private HttpServer server;
    /** Uploaded file keys and the upload session of each */
    private final Map<String, String> files = new HashMap<>();
    private final List<String> sentKeys = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    private Context context;
    private InfoManager manager;
    private CacheManager cache;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    body = answer(exchange.getRequestURI().getPath(), readParams(exchange)).toString().getBytes("UTF-8");
                } catch (Exception e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty("auto.server", "http://127.0.0.1:" + server.getAddress().getPort());

        context = RuntimeEnvironment.getApplication();
        // A null executor makes InfoManager build its own with the MCC verifier
        manager = new InfoManager(new AppPreferences(context, "mcc_prefs"), null);
        cache = new CacheManager(context, manager);
    }

    @After
    public void stopServer() {
        System.clearProperty("auto.server");
        server.stop(0);
    }

    private JSONObject answer(String path, Map<String, List<String>> params) throws Exception {
        if (path.endsWith("/files/upload")) {
            String key = "k" + (files.size() + 1);
            files.put(key, params.get("uuid").get(0));
            return new JSONObject().put("error", 0).put("file", new JSONObject().put("key", key)
                    .put("uuid", params.get("uuid").get(0)).put("url", "/img/" + key + ".jpg").put("urlThumb", "/img/s" + key + ".jpg"));
        }
        if (path.endsWith("/files/delete")) {
            return new JSONObject().put("error", files.remove(params.get("key").get(0)) != null ? 0 : -1);
        }
        // feedback/add: every sorted key must belong to the upload session
        for (String key : params.get("uploader_sorting[]")) {
            if (!params.get("uploader_uuid").get(0).equals(files.get(key))) {
                return new JSONObject().put("error", 1011).put("message", "Файл не найден");
            }
            sentKeys.add(key);
        }
        return new JSONObject().put("error", 0);
    }

    /** Query, form and multipart text fields by name, repeated names kept in order. */
    private static Map<String, List<String>> readParams(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String form = exchange.getRequestURI().getRawQuery();
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(boundary)) {
                int start = part.indexOf("name=\"");
                int split = part.indexOf("\r\n\r\n");
                if (start >= 0 && split > 0 && !part.substring(0, split).contains("filename=")) {
                    String name = part.substring(start + 6, part.indexOf('"', start + 6));
                    add(params, name, part.substring(split + 4, part.length() - 2));
                }
            }
        } else {
            form = form + "&" + body;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                add(params, URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return params;
    }

    private static void add(Map<String, List<String>> params, String name, String value) {
        if (!params.containsKey(name)) {
            params.put(name, new ArrayList<String>());
        }
        params.get(name).add(value);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackIsSentWithTheKeysOfItsUploadedFiles() throws Exception {
        final Map<String, FileError> uploaded = new HashMap<>();
        cache.setProgressListener(new CacheManager.ProgressListener() {
            @Override
            public void onFileCompleted(String path) {
            }

            @Override
            public void onProgress(String path, int progress) {
            }

            @Override
            public void onError(String path, FileError error) {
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
        assertEquals(cache.getUuid(), file.uuid);

        // as FeedbackFragment.submitFeedback with that photo
        FeedbackData data = new FeedbackData("Иван", "ivan@example.com", "", "Не грузятся фото");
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
