package ru.weltelor.android.utils.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import ru.weltelor.android.location.library.api.address.AddressApi;
import ru.weltelor.android.location.library.model.AddressDetails;
import ru.weltelor.android.utils.library.api.progress.ProgressCallback;
import ru.weltelor.android.utils.library.api.response.RequestCancelledException;
import ru.weltelor.android.utils.library.api.response.ServiceUnavailableException;
import ru.weltelor.android.utils.library.mcc.api.ResultCode;
import ru.weltelor.android.utils.library.mcc.api.file.FileApi;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;
import ru.weltelor.android.utils.library.mcc.app.MccApiException;
import ru.weltelor.android.utils.library.mcc.app.ResponseVerifier;

/**
 * The API classes' requests against a loopback server that auto.server points the client at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiExecutorTest {
	private HttpServer server;
	private ExecutorService pool = Executors.newCachedThreadPool();
	private ApiExecutor executor;
	private volatile int status = 200;
	private volatile String answer = "{}";
	private volatile String request;
	private volatile String body;
	private volatile CountDownLatch arrived;
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
							+ exchange.getRequestHeaders().getFirst("User-Agent");
					body = read(exchange.getRequestBody());
					if (arrived != null) {
						arrived.countDown();
						release.await(10, TimeUnit.SECONDS);
					}
					byte[] bytes = answer.getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
					exchange.sendResponseHeaders(status, bytes.length);
					OutputStream out = exchange.getResponseBody();
					out.write(bytes);
					out.close();
				} catch (Exception e) {
					exchange.close();
				}
			}
		});
		server.setExecutor(pool);
		server.start();
		System.setProperty("auto.server", "http://127.0.0.1:" + server.getAddress().getPort());
		executor = new ApiExecutor(HttpClientFactory.createClient(), null, "auto-test/1.0");
	}

	@After
	public void stopServer() {
		release.countDown();
		System.clearProperty("auto.server");
		server.stop(0);
		pool.shutdownNow();
	}

	@Test
	public void addressDetailsRequestReachesTheServerAndComesBackParsed() throws Exception {
		answer = "{\"error\":0,\"details\":{\"code\":\"0010010220000010000000\",\"name\":\"Челябинск\","
				+ "\"parent\":\"Челябинская обл\"}}";

		AddressDetails details = new AddressApi(executor).getAddressDetails("0010010220000010000000");

		assertEquals("GET /service/api/location/address?type=details&code=0010010220000010000000 auto-test/1.0", request);
		assertEquals("Челябинск", details.getName());
		assertEquals("Челябинская обл", details.getParent());
	}

	@Test
	public void anUnauthorizedAnswerBecomesServiceUnavailableWithItsStatus() throws Exception {
		status = 401;
		try {
			new AddressApi(executor).getAddressDetails("001");
			fail();
		} catch (ServiceUnavailableException e) {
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
		assertTrue(arrived.await(10, TimeUnit.SECONDS));

		api.cancelRequests((Object) "Location_Address_Details");
		try {
			lookup.get(10, TimeUnit.SECONDS);
			fail();
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof RequestCancelledException);
		}
	}

	@Test
	public void theCheckerThrowsOnTheErrorCodeOfTheAnswer() throws Exception {
		answer = "{\"error\":1102,\"message\":\"Неверный uuid\"}";
		FileApi api = new FileApi(executor.withChecker(new ResponseVerifier()));
		try {
			api.delete("k1", "u1");
			fail();
		} catch (MccApiException e) {
			assertEquals(ResultCode.NOT_VALID_UUID, e.code);
			assertEquals("Неверный uuid", e.getMessage());
		}
		assertEquals("POST /api/files/delete?v=1 auto-test/1.0", request);
		assertEquals("key=k1&uuid=u1", body);
	}

	@Test
	public void anUploadSendsTheFileAsMultipartAndReportsProgress() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.txt");
		FileWriter writer = new FileWriter(file);
		writer.write("содержимое файла");
		writer.close();
		answer = "{\"error\":0,\"file\":{\"key\":\"k7\",\"uuid\":\"u1\",\"url\":\"http://files/k7\"}}";
		final long[] sent = new long[2];

		FileError uploaded = new FileApi(executor.withChecker(new ResponseVerifier())).upload(3, "u1", file,
				new ProgressCallback() {
					@Override
					public void onProgress(long done, long total) {
						sent[0] = done;
						sent[1] = total;
					}
				});

		assertEquals("k7", uploaded.key);
		assertTrue(body.contains("name=\"file\"; filename=\"photo.txt\""));
		assertTrue(body.contains("содержимое файла"));
		assertTrue(body.contains("name=\"uuid\""));
		assertEquals(sent[1], sent[0]);
		assertTrue(sent[0] > 0);
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
