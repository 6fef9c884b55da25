/*
 * Checks that ServicesLoader fetches the services list from a LoopbackServer, hands the parsed
 * ServicesInfo to its observers and stores it in AppPreferences. A later loader with remote
 * loading off then reads the same data back from the same preferences file. Loader fixes the
 * hooks: never forced, remote on or off by flag, and empty local lists, so every entry seen comes
 * from the answer or its stored copy.
 */
package ru.weltelor.android.utils.library.mcc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.json.JSONArray;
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
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.LoopbackServer;
import ru.weltelor.android.utils.library.mcc.api.info.AppServiceInfo;
import ru.weltelor.android.utils.library.mcc.api.info.InfoApi;
import ru.weltelor.android.utils.library.mcc.api.info.ServiceInfo;
import ru.weltelor.android.utils.library.mcc.api.info.ServicesInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServicesLoaderTest {

    @Rule
    public final LoopbackServer server = new LoopbackServer();

    @Before
    public void answerServices() {
        server.handle("/api/info/services", new LoopbackServer.Answer() {
            @Override
            protected JSONObject answer(String path, Map<String, List<String>> params) throws Exception {
                // One app entry under services carries package and activity names, and one web
                // entry under categories carries a url; assertServices reads each back.
                JSONArray apps = new JSONArray().put(new JSONObject().put("name", "news").put("title", "Новости")
                        .put("packageName", "ru.example.news").put("activityName", "Main").put("sectionName", "news"));
                JSONArray web = new JSONArray().put(new JSONObject().put("name", "auto").put("title", "Авто")
                        .put("url", "http://auto.example/"));
                return new JSONObject().put("error", 0).put("services", apps).put("categories", web);
            }
        });
    }

    /** The hooks the app's provider fills; the defaults are empty. */
    private static final class Loader extends ServicesLoader {
        /**
         * When false, isRemoteEnabled says no, so only stored data can fill that loader.
         */
        private final boolean online;

        Loader(Context context, AppPreferences storage, boolean online) {
            super(context, new InfoApi(new ApiExecutor(new ResponseVerifier())), storage);
            this.online = online;
        }

        @Override
        protected boolean isForced() {
            return false;
        }

        @Override
        protected boolean isRemoteEnabled() {
            return online;
        }

        @Override
        protected List<AppServiceInfo> getServices() {
            return new ArrayList<>();
        }

        @Override
        protected List<ServiceInfo> getCategories() {
            return new ArrayList<>();
        }
    }

    /**
     * Reads index 0 of each list, so an empty list throws IndexOutOfBoundsException instead of
     * failing an assertion.
     */
    private static void assertServices(ServicesInfo info) {
        AppServiceInfo app = info.getServices().get(0);
        assertEquals("Новости", app.getTitle());
        assertEquals("ru.example.news", app.getPackageName());
        assertEquals("Main", app.getActivityName());
        assertEquals("http://auto.example/", info.getCategories().get(0).getUrl());
    }

    @Test
    public void servicesAreLoadedParsedAndKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences storage = new AppPreferences(context, "mcc_prefs");
        Loader loader = new Loader(context, storage, true);
        final List<Object> notified = new ArrayList<>();
        loader.getObservable().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                notified.add(data);
            }
        });

        // as MoreFragment.onResume
        loader.startLoading();
        // Waits up to 10 s on servicesCache, then idles the main looper so the observer call has
        // run.
        loader.servicesCache.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // The observer must receive the very object that get() returns, not a copy.
        assertSame(loader.get(), notified.get(0));
        assertServices((ServicesInfo) loader.get());

        // a new start without network reads the stored answer
        Loader offline = new Loader(context, new AppPreferences(context, "mcc_prefs"), false);
        // get() is read right after load() with no waiting or idling, so the stored answer must
        // already be in place on this thread.
        offline.load();
        assertServices((ServicesInfo) offline.get());
    }
}
