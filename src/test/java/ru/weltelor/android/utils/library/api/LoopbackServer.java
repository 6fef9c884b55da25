/*
 * Starts a JDK HttpServer on a free loopback port before each test, points auto.server at it, and
 * puts the earlier value back afterwards. Tests register handlers by path prefix and answer with
 * reply. readParams merges query, urlencoded body and multipart fields into one map from name to
 * values. Answer builds a handler from a function of path and params and always answers with
 * status 200.
 */
package ru.weltelor.android.utils.library.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: an HTTP server on a free loopback port for the tests of the library's API classes.
 * While a test runs, the system property auto.server points the app's client at it.
 */
public final class LoopbackServer extends ExternalResource {
    private HttpServer server;
    /**
     * Return value of setProperty; it is null when auto.server was unset, and after then clears
     * the property instead of restoring it.
     */
    private String previousServer;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        previousServer = System.setProperty("auto.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    protected void after() {
        if (previousServer == null) {
            System.clearProperty("auto.server");
        } else {
            System.setProperty("auto.server", previousServer);
        }
        // A delay of 0 stops the server at once, without waiting for running exchanges.
        server.stop(0);
    }

    /**
     * Hands the requests whose path starts with path to the handler.
     */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /**
     * Sends the text as a UTF-8 JSON answer with the HTTP status.
     */
    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is the byte count of the UTF-8 text, not its char count, so Cyrillic text is
        // sent whole; an empty body gives length 0, which the JDK server sends as a chunked
        // response.
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * The query, form and multipart parameters of the request by name, repeated names in order.
     * A file part stands under its name with its bytes as ISO-8859-1 text.
     */
    public static Map<String, List<String>> readParams(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        // ISO-8859-1 maps each byte to one char, so file bytes survive as text and substring
        // offsets equal byte offsets.
        String body = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // getRawQuery returns null when there is no query, which makes the string "null&"; that
        // piece has no '=' and is dropped by the length check below.
        String form = exchange.getRequestURI().getRawQuery() + "&";
        if (type != null && type.startsWith("multipart/")) {
            // Parts are split on the boundary with two leading dashes; for example, boundary=xyz
            // splits on --xyz, and the closing --xyz-- leaves a "--" remnant with no name that is
            // skipped.
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(boundary)) {
                int start = part.indexOf("name=\"");
                int split = part.indexOf("\r\n\r\n");
                if (start >= 0 && split > 0) {
                    String name = part.substring(start + 6, part.indexOf('"', start + 6));
                    // The value runs from after the blank line to before the CRLF that precedes
                    // the next boundary, hence the minus 2.
                    add(params, name, part.substring(split + 4, part.length() - 2));
                }
            }
        } else {
            // Only a non-multipart body is read as urlencoded pairs; for multipart requests the
            // query is still parsed below.
            form += body;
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

    /**
     * Answers each request with the JSON object computed from its path and parameters.
     */
    public abstract static class Answer implements HttpHandler {

        protected abstract JSONObject answer(String path, Map<String, List<String>> params) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String json;
            try {
                json = answer(exchange.getRequestURI().getPath(), readParams(exchange)).toString();
            } catch (Exception e) {
                throw new IOException(e);
            }
            reply(exchange, 200, json);
        }
    }
}
