/*
 * A JUnit ExternalResource whose before hook starts the StandInServer on first use and sets
 * auto.server on every call. It has no after hook, so neither the server nor the property is ever
 * reset.
 */
package ru.weltelor.android.auto;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import ru.weltelor.android.auto.server.StandInServer;

/**
 * Starts the stand-in server once for the test sandbox, on a free loopback port, and points the
 * app at it through the system property auto.server before each test. The server stays up for
 * later tests, so the store they share outlives each one.
 */
public final class StandInServerRule extends ExternalResource {

	private static StandInServer server;

	@Override
	protected void before() throws IOException {
		if (server == null) {
			server = StandInServer.start(0);
		}
		System.setProperty("auto.server", server.baseUrl());
	}

	public StandInServer server() {
		return server;
	}
}
