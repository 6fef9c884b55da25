/*
 * Signs in through AuthManager against two LoopbackServer handlers. The login handler returns a
 * token and user id, or a refusal status taken from a password of the form wrong-<code>. The
 * passport handler returns a profile only for that token. One test checks that the token, the user
 * id, the last email and the profile end up in the store and in the manager's getters; the other
 * checks that a refused code maps to its message resource and that no auth is stored.
 */
package ru.weltelor.android.utils.library.authorization.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.utils.library.R;
import ru.weltelor.android.utils.library.api.LoopbackServer;
import ru.weltelor.android.utils.library.authorization.api.AuthApiException;

import rx.SingleSubscriber;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthManagerTest {

    @Rule
    public final LoopbackServer server = new LoopbackServer();
    /**
     * Holds the single success or error of the last signIn and is cleared before each call.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void answerSignIn() {
        server.handle("/service/api/auth/public/1/login/", new LoopbackServer.Answer() {
            @Override
            protected JSONObject answer(String path, Map<String, List<String>> params) throws Exception {
                // A password "wrong-<code>" is refused with that code
                String password = params.get("password").get(0);
                if (password.startsWith("wrong-")) {
                    // Error 0 with a non-zero status is the refusal form; for example, wrong-5
                    // gives status 5.
                    return new JSONObject().put("error", 0).put("status", Long.parseLong(password.substring(6)));
                }
                return new JSONObject().put("error", 0).put("status", 0).put("token", "t-1").put("userId", "7");
            }
        });
        server.handle("/service/api/passport/v1/", new LoopbackServer.Answer() {
            @Override
            protected JSONObject answer(String path, Map<String, List<String>> params) throws Exception {
                if (!"t-1".equals(params.get("token").get(0))) {
                    // Any other token gets error 4 with a message instead of a profile.
                    return new JSONObject().put("error", 4).put("message", "Нет доступа");
                }
                JSONObject profile = new JSONObject().put("FirstName", "Иван").put("LastName", "Петров")
                        .put("MidName", "").put("Birthday", "1980-01-01").put("Gender", 1)
                        .put("Avatar", new JSONObject().put("w", 100).put("h", 100).put("url", "http://img/a.jpg"));
                return new JSONObject().put("error", 0).put("status", 0).put("profile", profile);
            }
        });
        // Clears the shared AuthStore instance so each test starts without the auth or profile
        // another test stored.
        AuthStore.instance = null;
    }

    /** Subscribes as AuthView does; without schedulers the chain runs on this thread. */
    private Object signIn(AuthManager manager, String password) {
        results.clear();
        manager.signIn("ivan@example.com", password).subscribe(new SingleSubscriber<Profile>() {
            @Override
            public void onSuccess(Profile profile) {
                results.add(profile);
            }

            @Override
            public void onError(Throwable e) {
                results.add(e);
            }
        });
        // Reading index 0 right after subscribe relies on the chain having finished on this
        // thread; if it had not, results would be empty and this would throw.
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
        // The full name joins the first and last names with a space, and the empty middle name
        // does not appear.
        assertEquals("Иван Петров", manager.getFullName());
        assertEquals("http://img/a.jpg", manager.getAvatar().url);
    }

    @Test
    public void refusedSignInGivesTheMessageOfItsCode() {
        AuthManager manager = new AuthManager(RuntimeEnvironment.getApplication());

        AuthApiException error = (AuthApiException) signIn(manager, "wrong-5");

        // The refusal code 5 must map to the not-activated message.
        assertEquals(R.string.auth_error_is_not_activated, AuthManager.getErrorResId(error.errorCode));
        assertFalse(manager.store.hasAuth());
    }
}
