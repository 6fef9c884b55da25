/*
 * Serves one Config payload from CarServer and uses reflection twice on App. It swaps App's
 * private static registrationApi for one bound to that server, and calls App's private
 * loadFilterCatalog. The test loads the catalog from the network once. It then checks that a
 * forced cache load and a new CatalogDictionary's configSource rebuild the same catalog without
 * another request.
 */
package ru.weltelor.android.auto.api.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.app.CatalogDictionary;
import ru.weltelor.android.auto.model.objects.FilterCatalog;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {

    private CarServer server;

    @Before
    public void start() throws Exception {
        server = new CarServer();
        // GearBox has two options overall, but the range for motors/rus allows only key 1;
        // assertCatalog checks both cases.
        server.answer("Config", new JSONObject()
                .put("arrays", new JSONObject()
                        .put("GearBox", new JSONArray()
                                .put(new JSONObject().put("key", "1").put("name", "Механика"))
                                .put(new JSONObject().put("key", "2").put("name", "Автомат")))
                        .put("Colors", new JSONArray()
                                .put(new JSONObject().put("key", "1").put("title", "Белый").put("color", "#ffffff")))
                        .put("Moderate", new JSONArray()
                                .put(new JSONObject().put("key", "2").put("name", "Отклонено").put("desc", "Нет фото"))))
                .put("ranges", new JSONObject()
                        .put("GearBox", new JSONObject()
                                .put("*", new JSONArray().put("1").put("2"))
                                .put("motors/rus", new JSONArray().put("1"))))
                .put("guest_access", true));
        // The field is static, so the replacement stays set after this test.
        Field field = App.class.getDeclaredField("registrationApi");
        field.setAccessible(true);
        field.set(null, new AutoRegistrationApi(server.executor()));
    }

    @After
    public void stop() {
        server.stop();
    }

    private static FilterCatalog load(boolean forceCache) throws Exception {
        Method method = App.class.getDeclaredMethod("loadFilterCatalog", boolean.class);
        method.setAccessible(true);
        // The method is static, so invoke takes null as its target.
        return (FilterCatalog) method.invoke(null, forceCache);
    }

    private static void assertCatalog(FilterCatalog catalog) {
        // moto/bikes, which has no entry in ranges, gets both names, in the order of the arrays
        // entry.
        assertEquals("[1]", catalog.getGearBoxOptions("motors/rus").keySet().toString());
        assertEquals(Arrays.asList("Механика", "Автомат"),
                Arrays.asList(catalog.getGearBoxOptions("moto/bikes").values().toArray()));
        // As asserted here, a Colors entry's "color" ends up as code, a Moderate entry's "desc"
        // ends up as value in groups, and guest_access true gives enabled.
        assertEquals("Белый", catalog.colors.get("1").code);
        assertEquals("Нет фото", catalog.groups.get("2").value);
        assertTrue(catalog.enabled);
    }

    @Test
    public void configIsReadFromTheNetworkThenFromItsCacheFile() throws Exception {
        assertCatalog(load(false));
        assertEquals(Arrays.asList("Config"), server.last().get("action"));
        // The Config call carries regid 74, which the test does not set.
        assertEquals(Arrays.asList("74"), server.last().get("regid"));

        // With the list cleared, the final assertion proves that the two later loads made no
        // network call.
        server.requests.clear();
        // forceCache true and a fresh CatalogDictionary must both read what the first load left
        // behind.
        assertCatalog(load(true));
        assertCatalog(new CatalogDictionary().configSource.loadConfig());
        assertTrue(server.requests.isEmpty());
    }
}
