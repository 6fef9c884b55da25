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

import java.util.concurrent.TimeUnit;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LookupTaskTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		server = StandInServer.start(0);
		System.setProperty("auto.server", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("auto.server");
		server.stop();
	}

	@Test
	public void startLoadsTheConfigFromTheServer() throws Exception {
		final boolean[] finished = new boolean[1];
		LookupTask task = new LookupTask();
		task.execute(new LookupCallbackHolder(new LookupCallbackHolder.LookupCallback() {
			@Override
			public void onLookupFinished() {
				finished[0] = true;
			}
		}));
		task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(finished[0]);
		assertTrue(App.isUnavailable());
		assertEquals("#CC0000", App.getCatalogDictionary().getColors().get("4").name);
		assertTrue(App.hasCachedConfig());
	}
}
