package ru.weltelor.android.location.library.address.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.location.library.address.cache.task.AddressLookupRequest;
import ru.weltelor.android.location.library.address.cache.task.AddressLookupTask;
import ru.weltelor.android.location.library.api.address.AddressApi;
import ru.weltelor.android.utils.library.api.ApiExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressLookupManagerTest {

    private static final String CODE = "0010010220000010000000";

    private HttpServer server;
    private boolean unavailable;
    private final List<AddressLookupManager.LookupEvent> events = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/service/api/location/address", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                if (unavailable) {
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
                String query = exchange.getRequestURI().getQuery();
                byte[] body;
                try {
                    JSONObject answer = new JSONObject().put("error", 0);
                    if (query.contains("type=details") && query.contains("code=" + CODE)) {
                        answer.put("details", new JSONObject().put("code", CODE).put("name", "Челябинск")
                                .put("parent", "Россия стр, Челябинская обл").put("address", "Челябинск, Челябинская обл"));
                    }
                    body = answer.toString().getBytes("UTF-8");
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
    }

    @After
    public void stopServer() {
        System.clearProperty("auto.server");
        server.stop(0);
    }

    /** Runs a lookup the way LocationService.startLookup does and returns the event it reports. */
    private AddressLookupManager.LookupEvent lookup(final String code) throws Exception {
        AddressLookupManager lookup = new AddressLookupManager(new AddressApi(new ApiExecutor(null)));
        lookup.addressNotifier.addObserver(new Observer() {
            @Override
            public void update(final Observable observable, final Object data) {
                events.add((AddressLookupManager.LookupEvent) data);
            }
        });
        lookup.lookupTask = new AddressLookupTask();
        lookup.lookupTask.execute(new AddressLookupRequest(lookup.api, lookup.dispatcher, code));
        lookup.lookupTask.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void detailsOfCodeBecomeAddress() throws Exception {
        AddressLookupManager.LookupEvent event = lookup(CODE);

        assertEquals(0, event.errorCode);
        Address address = new Address(event.result);
        assertEquals(CODE, address.code);
        assertEquals("Челябинск", address.name);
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
