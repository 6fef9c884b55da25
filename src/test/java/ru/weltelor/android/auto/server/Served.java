package ru.weltelor.android.auto.server;

/**
 * What the stand-in server serves, set by a test that has the service move on: the car API version
 * it still takes, the app version it announces.
 */
public final class Served {

	private Served() {
	}

	/** While refused, the car API answers every request of the app with error 400. */
	public static void refuseAppVersion(StandInServer server, boolean refused) {
		synchronized (server.store) {
			// Appending "1" makes the server's version differ from CarApi.API_VERSION; passing
			// false restores the constant.
			server.store.apiVersion = refused ? CarApi.API_VERSION + "1" : CarApi.API_VERSION;
		}
	}

	/** The app version code that the service info announces from now on. */
	public static void announceVersion(StandInServer server, long version) {
		synchronized (server.store) {
			server.store.lastVersion = version;
		}
	}
}
