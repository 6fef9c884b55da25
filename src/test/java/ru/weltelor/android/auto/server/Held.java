package ru.weltelor.android.auto.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in server now holds for its seeded user, read by tests that change it through
 * the app; and a favourite put in place for a test to start from.
 */
public final class Held {

	private Held() {
	}

	public static Map<Long, String> favorites(StandInServer server) {
		return server.store.users.get(Store.USER_ID).favorites;
	}

	public static Map<String, Object> advert(StandInServer server, long id) {
		return server.store.adverts.get(id);
	}

	public static List<String> queryNames(StandInServer server) {
		List<String> names = new ArrayList<>();
		for (Store.SavedQuery query : server.store.queries.values()) {
			if (query.userId == Store.USER_ID) {
				names.add(query.name);
			}
		}
		return names;
	}
}
