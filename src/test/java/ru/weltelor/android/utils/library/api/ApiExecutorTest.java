/*
 * Runs AddressApi requests through an ApiExecutor against a LoopbackServer whose root handler
 * answers every path with an empty JSON object and the status held in status. For the cancel test,
 * a latch makes the handler signal its arrival and block until release, so the cancellation hits a
 * request that is in flight. After each test, release is counted down and the pool is shut down,
 * so no handler thread stays blocked.
 */
package ru.weltelor.android.utils.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import ru.weltelor.android.location.library.api.address.AddressApi;
import ru.weltelor.android.location.library.model.AddressDetails;
import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;

/**
 * The API classes' requests against a loopback server that auto.server points the client at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiExecutorTest {
    @Rule
    public final LoopbackServer server = new LoopbackServer();
    private ExecutorService pool = Executors.newCachedThreadPool();
    private ApiExecutor executor;
    /**
     * This field is volatile because the server's handler thread reads what the test thread sets.
     */
    private volatile int status = 200;
    /**
     * Null in tests that do not block; it is set before the request so that the handler counts it
     * down on arrival.
     */
    private volatile CountDownLatch arrived;
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void answer() {
        server.handle("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (arrived != null) {
                    arrived.countDown();
                    try {
                        // The wait is bounded, so if release never comes the handler still replies
                        // after ten seconds.
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                LoopbackServer.reply(exchange, status, "{}");
            }
        });
        executor = new ApiExecutor(null);
    }

    @After
    public void release() {
        release.countDown();
        pool.shutdownNow();
    }

    @Test
    public void anUnauthorizedAnswerBecomesServiceUnavailableWithItsStatus() throws Exception {
        status = 401;
        try {
            new AddressApi(executor).getAddressDetails("001");
            fail();
        } catch (ServiceUnavailableException e) {
            // A 401 must throw ServiceUnavailableException carrying the status; fail marks a
            // normal return.
            assertEquals(401, e.statusCode);
        }
    }

    @Test
    public void cancellingTheTagEndsTheRunningRequest() throws Exception {
        arrived = new CountDownLatch(1);
        final AddressApi api = new AddressApi(executor);
        Future<AddressDetails> lookup = pool.submit(new Callable<AddressDetails>() {
            @Override
            public AddressDetails call() throws Exception {
                return api.getAddressDetails("001");
            }
        });
        // Cancelling only after the handler has been reached ensures the request is running, not
        // merely queued.
        assertTrue(arrived.await(10, TimeUnit.SECONDS));

        // The tag must match the one getAddressDetails uses for the running call to be cancelled.
        api.cancelRequests((Object) "Location_Address_Details");
        try {
            lookup.get(10, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            // The cancellation surfaces in the worker as RequestCancelledException, which the
            // Future wraps in an ExecutionException.
            assertTrue(e.getCause() instanceof RequestCancelledException);
        }
    }
}
