/*
 * Runs an address-details lookup through LocationService against a LoopbackServer handler that
 * records the request and answers either a details object for CODE or status 503. The helper
 * lookup builds the service with an ApiExecutor carrying its own user agent and observes
 * addressNotifier. It then waits for lookupTask and drains the main looper, so exactly one
 * LookupEvent is collected. The tests check the request line, the fields turned into an Address,
 * and that a 503 gives error code 2 with no result.
 */
package ru.weltelor.android.location.library.address.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.app.location.AddressStore;
import ru.weltelor.android.auto.app.location.LocationService;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.HttpClientFactory;
import ru.weltelor.android.utils.library.api.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressLookupManagerTest {

    private static final String CODE = "0010010220000010000000";

    @Rule
    public final LoopbackServer server = new LoopbackServer();
    /**
     * A test sets this before calling lookup to make the handler answer 503 with an empty body.
     */
    private boolean unavailable;
    /**
     * Holds the method, the URI with its query and the User-Agent of the last request, joined by
     * spaces; detailsOfCodeBecomeAddress compares the whole string.
     */
    private String request;
    /**
     * Filled by the observer; each test runs on a fresh instance, so the list starts empty and
     * lookup can expect exactly one event.
     */
    private final List<AddressLookupManager.LookupEvent> events = new ArrayList<>();

    @Before
    public void answerDetails() {
        server.handle("/service/api/location/address", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("User-Agent");
                if (unavailable) {
                    LoopbackServer.reply(exchange, 503, "");
                    return;
                }
                try {
                    LoopbackServer.reply(exchange, 200, new JSONObject().put("error", 0).put("details", new JSONObject()
                            .put("code", CODE).put("name", "Челябинск").put("parent", "Россия стр, Челябинская обл")
                            .put("address", "Челябинск, Челябинская обл")).toString());
                } catch (Exception e) {
                    // JSONObject.put declares JSONException, which handle cannot throw, so it is
                    // wrapped in an IOException.
                    throw new IOException(e);
                }
            }
        });
    }

    /** Runs a lookup through LocationService, on an executor with a user agent as App makes it. */
    private AddressLookupManager.LookupEvent lookup(final String code) throws Exception {
        LocationService service = new LocationService(new ApiExecutor(HttpClientFactory.createClient(), null, "auto-test/1.0"),
                new AddressStore(RuntimeEnvironment.getApplication(), "location_prefs"));
        service.addressLookup.addressNotifier.addObserver(new Observer() {
            @Override
            public void update(final Observable observable, final Object data) {
                events.add((AddressLookupManager.LookupEvent) data);
            }
        });
        service.startLookup(code);
        // Waiting on the task alone is not enough for the size check below; the main looper is
        // idled as well so that an event posted there reaches the observer.
        service.addressLookup.lookupTask.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void detailsOfCodeBecomeAddress() throws Exception {
        AddressLookupManager.LookupEvent event = lookup(CODE);

        assertEquals("GET /service/api/location/address?type=details&code=" + CODE + " auto-test/1.0", request);
        assertEquals(0, event.errorCode);
        Address address = new Address(event.result);
        assertEquals(CODE, address.code);
        assertEquals("Челябинск", address.name);
        // The single parent string comes back as a one-element list and is not split at its comma.
        assertEquals(Collections.singletonList("Россия стр, Челябинская обл"), address.parents);
        assertEquals("Челябинск, Челябинская обл", event.result.getAddress());
    }

    @Test
    public void unavailableServerIsReportedAsCode2() throws Exception {
        unavailable = true;

        AddressLookupManager.LookupEvent event = lookup(CODE);

        assertEquals(2, event.errorCode);
        assertNull(event.result);
    }
}
