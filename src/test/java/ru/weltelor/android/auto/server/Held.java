/*
 * Static helpers that reach into a StandInServer's store to read or change its state directly,
 * without going through its HTTP API. Tests use them to set up data to start from and to check
 * what the app's requests changed. Most work on the seeded user, Store.USER_ID. The maps and lists
 * returned are the store's own, so changing them changes the server. Only breakRegions holds the
 * store's monitor while it writes.
 */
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
		// Returns the user's live map, not a copy; throws NullPointerException if the store has no
		// seeded user.
		return server.store.users.get(Store.USER_ID).favorites;
	}

	public static Map<String, Object> advert(StandInServer server, long id) {
		// Null when the store has no advert with this id.
		return server.store.adverts.get(id);
	}

	/** A saved search of the seeded user on one rubric path with filter pairs; returns its id. */
	public static long addQuery(StandInServer server, String name, String rubric, String subrubric, String... pairs) {
		Store.SavedQuery query = new Store.SavedQuery();
		// Takes the next id and advances the counter, so each id is used only once within the
		// store.
		query.id = server.store.nextQueryId++;
		query.userId = Store.USER_ID;
		query.name = name;
		query.rubric = rubric;
		query.subrubric = subrubric;
		// pairs alternates keys and values: ("Brand", "5", "Year", "2010") adds two entries, each
		// value passed through Store.list. An odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			query.params.put(pairs[i], Store.list(pairs[i + 1]));
		}
		server.store.queries.put(query.id, query);
		return query.id;
	}

	/** A seller's public advert on a rubric path, created a day from now; returns its id. */
	public static long addAdvert(StandInServer server, String rubric, String title, long brand) {
		long id = server.store.nextAdvertId++;
		// DAY is added to now, so the creation time lies a day ahead, and DateValid falls thirty
		// days after that.
		long created = Store.now() + Store.DAY;
		server.store.adverts.put(id, Call.obj("AdvID", id, "UserID", 2001L, "Rubric", rubric, "opt_Title", title,
				"Price", 100000L, "Brand", brand, "Details", "", "DateCreate", created, "DateUpdate", created,
				"DateValid", created + 30 * Store.DAY, "IsVisible", 1L, "IsNew", 0L, "Moderate", 0L,
				"CityCode", "0010010220000010000000", "Phone", Store.phones("3512001234")));
		// An empty photo list, so photos() returns a list rather than null for this advert.
		server.store.advertPhotos.put(id, new ArrayList<String>());
		return id;
	}

	/** An advert of the seeded user on a rubric path, valid for a week; returns its id. */
	public static long addOwnAdvert(StandInServer server, String rubric, String title, long brand, boolean visible) {
		long id = addAdvert(server, rubric, title, brand);
		// This is the stored map itself, so the puts below change the advert in the store: the
		// owner, the dates and the visibility.
		Map<String, Object> adv = server.store.adverts.get(id);
		adv.put("UserID", Store.USER_ID);
		adv.put("DateCreate", Store.now() - Store.DAY);
		// With now = T, DateCreate is T - DAY and DateValid is T + 7·DAY.
		adv.put("DateValid", Store.now() + 7 * Store.DAY);
		adv.put("IsVisible", visible ? 1L : 0L);
		return id;
	}

	/** The code of the captcha image drawn last. */
	public static String lastCaptcha(StandInServer server) {
		// Keeps the last value in the map's iteration order; null when the map is empty.
		String code = null;
		for (String value : server.store.captchas.values()) {
			code = value;
		}
		return code;
	}

	public static void ban(StandInServer server, boolean banned) {
		server.store.users.get(Store.USER_ID).banned = banned;
	}

	/** How many files were uploaded, photos and feedback files alike. */
	public static int uploads(StandInServer server) {
		return server.store.files.size();
	}

	/** The photo keys of an advert, in their order. */
	public static List<String> photos(StandInServer server, long id) {
		return server.store.advertPhotos.get(id);
	}

	public static void removeAdvert(StandInServer server, long id) {
		server.store.adverts.remove(id);
	}

	public static List<String> queryNames(StandInServer server) {
		// Only the seeded user's queries, in the map's iteration order.
		List<String> names = new ArrayList<>();
		for (Store.SavedQuery query : server.store.queries.values()) {
			if (query.userId == Store.USER_ID) {
				names.add(query.name);
			}
		}
		return names;
	}

	/** Complaints the server took: AdvID, UserID and Text of each. */
	public static List<Map<String, Object>> abuses(StandInServer server) {
		return server.store.abuses;
	}

	/** The code of the captcha the server drew last, as a reader of its image would type it. */
	public static String lastCaptchaCode(StandInServer server) {
		String code = null;
		for (String value : server.store.captchas.values()) {
			code = value;
		}
		return code;
	}

	/** Adds count adverts of a seller to a rubric, priced 1000, 2000, ...; returns their ids. */
	public static List<Long> addAdverts(StandInServer server, String rubric, int count) {
		List<Long> ids = new ArrayList<>();
		for (int i = 1; i <= count; i++) {
			// Seller 2002, with price 1000·i and time now - i·60, so for count 3 the prices are
			// 1000, 2000 and 3000 and lot 1 has the latest time.
			ids.add((Long) server.store.advert(2002, rubric, "Лот " + i, 1000L * i, Store.now() - i * 60, 0,
					"Лот номер " + i).get("AdvID"));
		}
		return ids;
	}

	/** Takes adverts out of the store again. */
	public static void removeAdverts(StandInServer server, List<Long> ids) {
		// Removes the adverts and their photo lists; ids that are not in the store are ignored.
		server.store.adverts.keySet().removeAll(ids);
		server.store.advertPhotos.keySet().removeAll(ids);
	}

	/** Feedback the server took: author, email, phone, description, device_info and files of each. */
	public static List<Map<String, Object>> feedback(StandInServer server) {
		return server.store.feedback;
	}

	/** Whether an upload session of the server still holds this photo key. */
	public static boolean uploaded(StandInServer server, String key) {
		// Searches the key list of every session; false when no session holds the key.
		for (List<String> session : server.store.sessions.values()) {
			if (session.contains(key)) {
				return true;
			}
		}
		return false;
	}

	/** While broken, a lookup of the regions fails: the server meets a region with no name and answers 500. */
	public static void breakRegions(StandInServer server, boolean broken) {
		// Holds the store's monitor while the place is added or removed, as Served does for its
		// fields.
		synchronized (server.store) {
			if (broken) {
				// A place with a null name under a fixed code; passing false removes that same
				// code, so the two calls undo each other.
				server.store.places.put("0010010990000000000000", new Store.Place("0010010990000000000000", null, 1, 2,
						"0010010000000000000000", false, "99"));
			} else {
				server.store.places.remove("0010010990000000000000");
			}
		}
	}
}
