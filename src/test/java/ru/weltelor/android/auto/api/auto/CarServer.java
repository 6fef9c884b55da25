/*
 * Runs an in-process com.sun HttpServer on a free loopback port and points auto.server at it when
 * constructed; stop restores the earlier value. A test queues an answer for each action, builds
 * the API on executor(), makes a call, then awaits the RequestExecutor's observable and inspects
 * requests or last(). The handler parses each raw query into a multimap. It copies the payload
 * stored for that action and wraps it with error 0, status 0, an empty message and the request's
 * v.
 */
package ru.weltelor.android.auto.api.auto;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ru.weltelor.android.auto.app.RequestExecutor;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.HttpClientFactory;

/**
 * Test helper: the car API on loopback. Records the query of every request and answers an action
 * with the payload given for it, inside the envelope that echoes the request's version.
 */
public final class CarServer implements HttpHandler {
    private final HttpServer server;
    private final Map<String, JSONObject> answers = new HashMap<>();
    /**
     * The handler appends one map per request, in order of arrival.
     */
    public final List<Map<String, List<String>>> requests = new ArrayList<>();
    /**
     * Field initialisers run before the constructor body, so this holds the value from before this
     * server; stop puts it back, or clears the property if it was unset.
     */
    private final String previousServer = System.getProperty("auto.server");

    public CarServer() throws IOException {
        // Port 0 picks a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        // Set after start, so the real port is known.
        System.setProperty("auto.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void answer(String action, JSONObject payload) {
        answers.put(action, payload);
    }

    /** An executor of the car API whose client goes to this server. */
    public ApiExecutor executor() {
        // A new executor is built on each call, after the constructor has set auto.server; its
        // third argument is null.
        return new ApiExecutor(HttpClientFactory.createClient(), new ApiVersionChecker(), null);
    }

    public Map<String, List<String>> last() {
        // Throws IndexOutOfBoundsException when no request has arrived yet.
        return requests.get(requests.size() - 1);
    }

    /** Runs the main looper until the executor has published the result of its task. */
    public static <P, R> TimedResult<P, R> await(RequestExecutor.ResultObservable<P, R> observable)
            throws InterruptedException {
        // Clearing result first means only a result published after this call ends the wait, not
        // one left by an earlier task.
        observable.result = null;
        // Sleeps before each idle so the task has time to post. After 500 rounds, about 10 s, it
        // returns null rather than failing.
        for (int i = 0; i < 500 && observable.result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return observable.result;
    }

    public void stop() {
        if (previousServer == null) {
            System.clearProperty("auto.server");
        } else {
            System.setProperty("auto.server", previousServer);
        }
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        // getRawQuery is null for a request without a query, so every request must carry one. Keys
        // and values are URL-decoded, and a repeated key keeps every value in order:
        // "AdvIDs%5B%5D=11&AdvIDs%5B%5D=12" gives AdvIDs[] → [11, 12]. A pair without '=' gets an
        // empty value.
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], "UTF-8");
            if (!params.containsKey(key)) {
                params.put(key, new ArrayList<String>());
            }
            params.get(key).add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        requests.add(params);
        byte[] body;
        try {
            // Going through the string copies the stored object, so the envelope fields never
            // touch the payload kept for later calls. A missing answer, action or v throws inside
            // the try and surfaces as an IOException.
            JSONObject answer = new JSONObject(answers.get(params.get("action").get(0)).toString());
            // The version is echoed as the string the query carried, so v=3 comes back as
            // "version":"3".
            body = answer.put("error", 0).put("message", "").put("version", params.get("v").get(0))
                    .put("status", 0).toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // The length is the byte count of the UTF-8 body, not its character count; the two differ
        // for Cyrillic payloads.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
