package ru.weltelor.android.auto.app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.api.auto.AutoRegistrationApi;
import ru.weltelor.android.auto.api.auto.RegIdParams;
import ru.weltelor.android.auto.api.auto.request.ApiRequest;
import ru.weltelor.android.auto.api.auto.response.ResponseConfig;
import ru.weltelor.android.auto.server.StandInServer;
import ru.weltelor.android.utils.library.FileCache;

/**
 * The start of the app: LookupTask runs App.start, which loads the config from the server or,
 * when the server can't be reached, from the file an earlier start left.
 * <p>
 * App keeps what it starts in static fields, and Robolectric keeps a class's statics for every
 * test of one sandbox. Each test names an instrumented package of its own (holding no classes),
 * so it gets a sandbox of its own and App starts empty, as in a new process. Each sandbox starts
 * its own server and gives auto.server back as it found it.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupTaskTest {
	private static StandInServer server;
	/**
	 * The value auto.server had before this class set it, or null when it was unset; stopServer
	 * uses it to choose between clearing and restoring.
	 */
	private static String previousServer;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(0);
		// setProperty returns the previous value, which is kept so the property can be restored.
		previousServer = System.setProperty("auto.server", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		if (previousServer == null) {
			System.clearProperty("auto.server");
		} else {
			System.setProperty("auto.server", previousServer);
		}
		server.stop();
	}

	@Test
	@Config(instrumentedPackages = "start.from.server")
	public void startLoadsTheConfigFromTheServer() throws Exception {
		// lookup returns true only if the callback ran, so false means the task ended without
		// reporting its end.
		assertTrue(lookup());

		assertTrue(App.isInitialized());
		assertEquals("#CC0000", App.getCatalogDictionary().getColors().get("4").name);
		// A start from the server must also leave a cache file behind for later starts without the
		// server.
		assertTrue(App.hasCachedConfig());
	}

	@Test
	@Config(instrumentedPackages = "start.from.cache")
	public void startTakesTheCachedConfigWhenTheServerIsDown() throws Exception {
		// The cache file as an earlier start wrote it: the server's answer to the Config request.
		AutoRegistrationApi api = new AutoRegistrationApi(App.getApiExecutor());
		// The request goes through App's executor, so the body is exactly what the server sends
		// for this config id.
		ResponseConfig config = api.getExecutor().execute(new ApiRequest<ResponseConfig>("Config",
				new RegIdParams(api, App.getConfigId()), ResponseConfig.class, "Auto_Config"), ResponseConfig.class);
		FileCache cache = App.getFileCache();
		// FileCache names the file after the numeric config id, so parseLong throws if the id is
		// not a number.
		FileWriter writer = new FileWriter(new File(cache.getDirectory(), cache.fileNameFor(Long.parseLong(App.getConfigId()))));
		writer.write(config.readBody());
		writer.close();
		// With the server stopped, the lookup can only succeed from the file just written.
		server.stop();

		assertTrue(lookup());

		assertTrue(App.isInitialized());
		assertEquals("#CC0000", App.getCatalogDictionary().getColors().get("4").name);
	}

	/** Runs a LookupTask as LoadingFragment does; true when it reported its end. */
	private static boolean lookup() throws Exception {
		// A one-element array lets the anonymous callback set a flag that the enclosing method
		// then reads.
		final boolean[] finished = new boolean[1];
		LookupTask task = new LookupTask();
		task.execute(new LookupCallbackHolder(new LookupCallbackHolder.LookupCallback() {
			@Override
			public void onLookupFinished() {
				finished[0] = true;
			}
		}));
		// Waits for the task's work to end and throws TimeoutException after 60 seconds; the
		// callback has not necessarily run yet.
		task.get(60, TimeUnit.SECONDS);
		// Runs what the task posted to the main thread, the callback included, before the flag is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return finished[0];
	}
}
