package ru.weltelor.android.utils.library.authorization.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.utils.library.R;
import ru.weltelor.android.utils.library.authorization.api.AuthApiException;

import rx.g_2;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthManagerTest {

    private HttpServer server;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/service/api/auth/public/1/login/", new Answer() {
            @Override
            JSONObject answer(Map<String, String> params) throws Exception {
                // A password "wrong-<code>" is refused with that code
                String password = params.get("password");
                if (password.startsWith("wrong-")) {
                    return new JSONObject().put("error", 0).put("status", Long.parseLong(password.substring(6)));
                }
                return new JSONObject().put("error", 0).put("status", 0).put("token", "t-1").put("userId", "7");
            }
        });
        server.createContext("/service/api/passport/v1/", new Answer() {
            @Override
            JSONObject answer(Map<String, String> params) throws Exception {
                if (!"t-1".equals(params.get("token"))) {
                    return new JSONObject().put("error", 4).put("message", "Нет доступа");
                }
                JSONObject profile = new JSONObject().put("FirstName", "Иван").put("LastName", "Петров")
                        .put("MidName", "").put("Birthday", "1980-01-01").put("Gender", 1)
                        .put("Avatar", new JSONObject().put("w", 100).put("h", 100).put("url", "http://img/a.jpg"));
                return new JSONObject().put("error", 0).put("status", 0).put("profile", profile);
            }
        });
        server.start();
        System.setProperty("auto.server", "http://127.0.0.1:" + server.getAddress().getPort());
        AuthStore.instance = null;
    }

    @After
    public void stopServer() {
        System.clearProperty("auto.server");
        server.stop(0);
    }

    /** Subscribes as AuthView does; without schedulers the chain runs on this thread. */
    private Object signIn(AuthManager manager, String password) {
        results.clear();
        manager.signIn("ivan@example.com", password).a(new g_2<Profile>() {
            @Override
            public void a(Profile profile) {
                results.add(profile);
            }

            @Override
            public void a(Throwable e) {
                results.add(e);
            }
        });
        return results.get(0);
    }

    @Test
    public void signInStoresTokenAndProfile() {
        AuthManager manager = new AuthManager(RuntimeEnvironment.getApplication());

        assertTrue(signIn(manager, "secret") instanceof Profile);

        assertTrue(manager.store.hasAuth());
        assertTrue(manager.store.hasProfile());
        assertEquals("t-1", manager.store.getAuthData().token);
        assertEquals("7", manager.store.getAuthData().userId);
        assertEquals("ivan@example.com", manager.store.getLastEmail());
        assertEquals("Иван Петров", manager.getFullName());
        assertEquals("http://img/a.jpg", manager.getAvatar().url);
    }

    @Test
    public void refusedSignInGivesTheMessageOfItsCode() {
        AuthManager manager = new AuthManager(RuntimeEnvironment.getApplication());
        Map<String, Integer> messages = new HashMap<>();
        messages.put("wrong-2", R.string.auth_error_invalid_email_or_password);
        messages.put("wrong-4", R.string.auth_error_invalid_email_or_password);
        messages.put("wrong-5", R.string.auth_error_is_not_activated);
        messages.put("wrong-6", R.string.auth_error_is_banned);
        messages.put("wrong-9", R.string.auth_error_unknown);

        for (Map.Entry<String, Integer> entry : messages.entrySet()) {
            AuthApiException error = (AuthApiException) signIn(manager, entry.getKey());
            assertEquals(entry.getKey(), (int) entry.getValue(), AuthManager.getErrorResId(error.errorCode));
            assertFalse(manager.store.hasAuth());
        }
    }

    /** Answers with a JSON object computed from the query parameters. */
    private abstract static class Answer implements HttpHandler {

        abstract JSONObject answer(Map<String, String> params) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query != null ? query.split("&") : new String[0]) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
            }
            byte[] body;
            try {
                body = answer(params).toString().getBytes("UTF-8");
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
