package ru.weltelor.android.auto.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in server (see StandInServer): its in-memory store, seeded with a small data
 * set: one user with a password, a few brands with models, adverts in several rubrics with photos,
 * two regions with cities, the catalog dictionaries. Adverts are kept as maps of their wire keys.
 */
final class Store {
	static final long USER_ID = 1001;
	static final String USER_EMAIL = "ivan@example.ru";
	static final String USER_PASSWORD = "parol123";
	static final long DAY = 86400;

	/** An account: the seeded user, or a seller whose adverts are listed. */
	static final class User {
		final long id;
		final String email;
		final String password;
		final String firstName;
		final String lastName;
		final String phone;
		String midName = "";
		String birthday = "";
		boolean notify = true;
		boolean banned;
		final Map<Long, String> favorites = new LinkedHashMap<>();

		User(long id, String email, String password, String firstName, String lastName, String phone) {
			this.id = id;
			this.email = email;
			this.password = password;
			this.firstName = firstName;
			this.lastName = lastName;
			this.phone = phone;
		}
	}

	/** A saved search of a user: its filter pairs as the app sent them. */
	static final class SavedQuery {
		long id;
		long userId;
		String name;
		String rubric;
		String subrubric;
		boolean subscribe = true;
		final Map<String, List<String>> params = new LinkedHashMap<>();
	}

	/** A brand, model or modification of the tree; models name the rubric paths they belong to. */
	static final class Node {
		final String id;
		final String title;
		final List<String> paths;
		final List<Node> children = new ArrayList<>();

		Node(String id, String title, String... paths) {
			this.id = id;
			this.title = title;
			this.paths = Arrays.asList(paths);
		}
	}

	/** A location object: code, name with its type word, type, level, parent code. */
	static final class Place {
		final String code;
		final String name;
		final long type;
		final long level;
		final String parent;
		final boolean important;
		final String regionId;

		Place(String code, String name, long type, long level, String parent, boolean important, String regionId) {
			this.code = code;
			this.name = name;
			this.type = type;
			this.level = level;
			this.parent = parent;
			this.important = important;
			this.regionId = regionId;
		}
	}

	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> tokens = new LinkedHashMap<>();
	final Map<Long, Map<String, Object>> adverts = new LinkedHashMap<>();
	final Map<Long, List<String>> advertPhotos = new LinkedHashMap<>();
	/** Upload sessions (car photos and feedback files): uuid to file keys in upload order. */
	final Map<String, List<String>> sessions = new LinkedHashMap<>();
	/** Uploaded bytes by file key; keys without bytes are drawn. */
	final Map<String, Call.Upload> files = new LinkedHashMap<>();
	final Map<Long, SavedQuery> queries = new LinkedHashMap<>();
	final Map<String, List<Long>> snapshots = new LinkedHashMap<>();
	final Map<String, String> captchas = new LinkedHashMap<>();
	final List<Map<String, Object>> abuses = new ArrayList<>();
	final List<Map<String, Object>> feedback = new ArrayList<>();
	final List<Node> brands = new ArrayList<>();
	final Map<String, Place> places = new LinkedHashMap<>();
	/** The car API version served; a request of another version is refused with 400. */
	String apiVersion = CarApi.API_VERSION;
	/** The newest app version code the service info announces. */
	long lastVersion = 1;
	long nextAdvertId = 1;
	long nextQueryId = 1;
	long nextFileId = 1;

	Store() {
		users.put(USER_ID, new User(USER_ID, USER_EMAIL, USER_PASSWORD, "Иван", "Петров", "9001234567"));
		users.get(USER_ID).midName = "Сергеевич";
		users.get(USER_ID).birthday = "1985-04-12";
		users.put(2001L, new User(2001, "salon@example.ru", null, "Автосалон", "Мотор", "3512001234"));
		users.put(2002L, new User(2002, "sergey@example.ru", null, "Сергей", "", "9127654321"));
		seedBrands();
		seedPlaces();
		seedAdverts();
		SavedQuery query = new SavedQuery();
		query.id = nextQueryId++;
		query.userId = USER_ID;
		query.name = "Toyota до 2 млн";
		query.rubric = "motors";
		query.subrubric = "foreign";
		query.params.put("Brand", list("2"));
		query.params.put("max_Price", list("2000000"));
		queries.put(query.id, query);
		users.get(USER_ID).favorites.put(3L, "Позвонить вечером");
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static List<Long> ids(long... values) {
		List<Long> result = new ArrayList<>();
		for (long value : values) {
			result.add(value);
		}
		return result;
	}

	static List<String> list(String... values) {
		return new ArrayList<>(Arrays.asList(values));
	}

	String newFileKey() {
		return "f" + (nextFileId++);
	}

	/** Keeps an uploaded file under a new key in the upload session uuid and returns the key. */
	String keepUpload(String uuid, Call.Upload file) {
		String key = newFileKey();
		files.put(key, file);
		List<String> session = sessions.get(uuid);
		if (session == null) {
			sessions.put(uuid, session = new ArrayList<>());
		}
		session.add(key);
		return key;
	}

	String newUuid() {
		return UUID.randomUUID().toString();
	}

	private void seedBrands() {
		Node lada = brand("1", "LADA (ВАЗ)");
		model(lada, "11", "Granta", "motors/rus", "111", "1.6 MT", "112", "1.6 AT");
		model(lada, "12", "Vesta", "motors/rus", "121", "1.6 MT", "122", "1.8 AMT");
		model(lada, "13", "Niva Legend", "motors/rus", "131", "1.7 MT");
		Node toyota = brand("2", "Toyota");
		model(toyota, "21", "Camry", "motors/foreign", "211", "2.5 AT", "212", "3.5 AT");
		model(toyota, "22", "RAV4", "motors/foreign", "221", "2.0 CVT", "222", "2.5 AT");
		Node bmw = brand("3", "BMW");
		model(bmw, "31", "X5", "motors/foreign", "311", "xDrive30d AT");
		model(bmw, "32", "R 1250 GS", "moto/bikes");
		Node kamaz = brand("4", "КАМАЗ");
		model(kamaz, "41", "5490", "commercial/trucks", "411", "12.0 MT");
		model(kamaz, "42", "65115", "commercial/trucks");
		Node yamaha = brand("5", "Yamaha");
		model(yamaha, "51", "YZF-R1", "moto/bikes");
		model(yamaha, "52", "Grizzly 700", "moto/quadro");
		model(yamaha, "53", "VX Cruiser", "water/hydros");
		Node gaz = brand("6", "ГАЗ");
		model(gaz, "61", "ГАЗель Next", "commercial/small", "611", "2.8d MT");
		Node nokian = brand("7", "Nokian");
		model(nokian, "71", "Hakkapeliitta 10", "parts/tires");
		model(nokian, "72", "Hakka Green 3", "parts/tires");
	}

	private Node brand(String id, String title) {
		Node node = new Node(id, title);
		brands.add(node);
		return node;
	}

	private static void model(Node brand, String id, String title, String path, String... modifications) {
		Node model = new Node(id, title, path);
		for (int i = 0; i < modifications.length; i += 2) {
			model.children.add(new Node(modifications[i], modifications[i + 1]));
		}
		brand.children.add(model);
	}

	private void seedPlaces() {
		place("0010010000000000000000", "Россия стр", 0, 0, null, false, null);
		place("0010010220000000000000", "Челябинская обл", 1, 2, "0010010000000000000000", true, "74");
		place("0010010220000010000000", "Челябинск", 2, 4, "0010010220000000000000", true, null);
		place("0010010220000020000000", "Магнитогорск", 2, 4, "0010010220000000000000", true, null);
		place("0010010220000030000000", "Миасс", 2, 4, "0010010220000000000000", false, null);
		place("0010010220000040000000", "Копейск", 2, 4, "0010010220000000000000", false, null);
		place("0010010220000050000000", "Аргаяш с", 7, 4, "0010010220000000000000", false, null);
		place("0010010660000000000000", "Свердловская обл", 1, 2, "0010010000000000000000", true, "66");
		place("0010010660000010000000", "Екатеринбург", 2, 4, "0010010660000000000000", true, null);
		place("0010010660000020000000", "Нижний Тагил", 2, 4, "0010010660000000000000", false, null);
	}

	private void place(String code, String name, long type, long level, String parent, boolean important, String regionId) {
		places.put(code, new Place(code, name, type, level, parent, important, regionId));
	}

	/** The region of a regid; the first region when none matches. */
	Place region(String regionId) {
		Place first = null;
		for (Place place : places.values()) {
			if (place.type == 1) {
				if (place.regionId.equals(regionId)) {
					return place;
				}
				first = first == null ? place : first;
			}
		}
		return first;
	}

	/** The first important city of a region. */
	Place capital(Place region) {
		for (Place place : places.values()) {
			if (region.code.equals(place.parent) && place.important) {
				return place;
			}
		}
		return region;
	}

	/** Parents from the top down, the place itself left out. */
	List<Place> parents(Place place) {
		List<Place> result = new ArrayList<>();
		for (Place at = places.get(place.parent); at != null; at = places.get(at.parent)) {
			result.add(0, at);
		}
		return result;
	}

	Node findNode(List<Node> nodes, Object id) {
		for (Node node : nodes) {
			if (node.id.equals(String.valueOf(id))) {
				return node;
			}
		}
		return null;
	}

	private void seedAdverts() {
		long now = now();
		Map<String, Object> adv;
		adv = advert(2001, "motors/rus", "LADA (ВАЗ) Granta, 2018", 450000, now - 2 * DAY, 2,
				"Один владелец, обслуживание у дилера, два комплекта резины.");
		adv.putAll(Call.obj("Brand", 1L, "Model", 11L, "Modification", "111", "Year", 2018L, "Mileage", 62000L,
				"Color", 1L, "Gearbox", 1L, "Drive", 1L, "BodyType", 1L, "Status", 2L, "EngineCapacity", 1.6,
				"EnginePower", 87L, "Fuel", 1L, "Rudder", 1L, "Options", ids(21, 41, 51)));
		adv = advert(2002, "motors/rus", "LADA (ВАЗ) Vesta, 2020", 850000, now - DAY, 1,
				"Комплектация Comfort, не битая, не крашеная.");
		adv.putAll(Call.obj("Brand", 1L, "Model", 12L, "Modification", "121", "Year", 2020L, "Mileage", 35000L,
				"Color", 3L, "Metallic", 1L, "Gearbox", 1L, "Drive", 1L, "BodyType", 1L, "Status", 1L,
				"EngineCapacity", 1.6, "EnginePower", 106L, "Fuel", 1L, "Rudder", 1L, "Options", ids(21, 32, 52)));
		adv = advert(2001, "motors/foreign", "Toyota Camry, 2017", 1650000, now - 3 * DAY, 2,
				"Максимальная комплектация, рассмотрю обмен.");
		adv.putAll(Call.obj("Brand", 2L, "Model", 21L, "Modification", "211", "Year", 2017L, "Mileage", 98000L,
				"Color", 2L, "Metallic", 1L, "Gearbox", 2L, "Drive", 1L, "BodyType", 1L, "Status", 1L,
				"EngineCapacity", 2.5, "EnginePower", 181L, "Fuel", 1L, "Rudder", 1L, "Exchange", 1L,
				"NumOfOwners", 2L, "VIN", "JTNB11HK103000001", "FromOfficialDealer", 1L,
				"Options", ids(1, 11, 12, 22, 23, 31, 42, 51, 52, 53)));
		adv = advert(USER_ID, "motors/foreign", "Toyota RAV4, 2021", 2900000, now - 5 * DAY, 1,
				"Полный привод, гарантия до 2026 года.");
		adv.putAll(Call.obj("Brand", 2L, "Model", 22L, "Modification", "221", "Year", 2021L, "Mileage", 21000L,
				"Color", 5L, "Gearbox", 4L, "Drive", 3L, "BodyType", 4L, "Status", 1L, "EngineCapacity", 2.0,
				"EnginePower", 149L, "Fuel", 1L, "Rudder", 1L, "Options", ids(3, 22, 31, 41, 51)));
		adv = advert(2002, "motors/foreign", "BMW X5, 2015", 2300000, now - 10 * DAY, 1,
				"Дизель, пневмоподвеска, сервисная книжка.");
		adv.putAll(Call.obj("Brand", 3L, "Model", 31L, "Modification", "311", "Year", 2015L,
				"Mileage", 140000L, "Color", 2L, "Gearbox", 2L, "Drive", 3L, "BodyType", 4L, "Status", 2L,
				"EngineCapacity", 3.0, "EnginePower", 249L, "Fuel", 2L, "Rudder", 1L, "CityCode", "0010010220000020000000"));
		adv = advert(2002, "moto/bikes", "Yamaha YZF-R1, 2016", 900000, now - 4 * DAY, 1, "Спортбайк в отличном состоянии.");
		adv.putAll(Call.obj("Brand", 5L, "Model", 51L, "Year", 2016L, "Mileage", 12000L, "Color", 5L, "BodyType", 12L,
				"Status", 1L, "Displacement", 998L, "EnginePower", 200L, "EngineType", 1L, "Options", ids(101)));
		adv = advert(2001, "commercial/trucks", "КАМАЗ 5490, 2019", 4500000, now - 6 * DAY, 1, "Седельный тягач, один владелец.");
		adv.putAll(Call.obj("Brand", 4L, "Model", 41L, "Modification", "411", "Year", 2019L, "Mileage", 310000L,
				"Color", 1L, "Gearbox", 1L, "Drive", 2L, "BodyType", 10L, "Status", 2L, "EnginePower", 400L, "Fuel", 2L,
				"Capacity", 20000L, "CabinType", 2L, "AxisCount", 2L, "Destiny", 1L, "Rudder", 1L));
		adv = advert(USER_ID, "water/hydros", "Yamaha VX Cruiser, 2018", 750000, now - 20 * DAY, 1, "Гидроцикл с прицепом.");
		adv.putAll(Call.obj("Brand", 5L, "Model", 53L, "Year", 2018L, "MotoHours", 90L, "Status", 2L, "Seats", 3L,
				"EnginePower", 110L, "IsVisible", 0L));
		adv = advert(2001, "parts/tires", "Зимние шины Nokian 205/55 R16", 24000, now - 7 * DAY, 1,
				"Комплект из четырёх шин, один сезон.");
		adv.putAll(Call.obj("Brand", 7L, "Model", 71L, "Name", "Hakkapeliitta 10", "Seasonality", 1L, "Spikes", 1L,
				"Diameter", 16.0, "Width", 205L, "Height", 55L, "Count", 4L, "Status", 2L));
		adv = advert(USER_ID, "motors/rus", "LADA (ВАЗ) Granta, 2012", 250000, now - 15 * DAY, 1, "Продаю срочно.");
		adv.putAll(Call.obj("Brand", 1L, "Model", 11L, "Year", 2012L, "Mileage", 180000L, "Color", 4L, "Gearbox", 1L,
				"Status", 4L, "IsNew", 2L, "Moderate", 1L));
		adv = advert(USER_ID, "motors/rus", "LADA (ВАЗ) Niva Legend, 2010", 320000, now - 60 * DAY, 1, "Срок истёк.");
		adv.putAll(Call.obj("Brand", 1L, "Model", 13L, "Year", 2010L, "Mileage", 150000L, "Color", 6L, "Drive", 3L,
				"Status", 3L, "DateValid", now - 2 * DAY));
		adv = advert(2002, "gears", "Фара передняя левая", 5000, now - 2 * DAY, 1, "Оригинал, без сколов.");
		adv.putAll(Call.obj("Brand", 2L, "Model", ids(21), "Name", "Фара передняя левая", "Status", 2L, "Species", 3L,
				"i_razdel", "motors", "rubricid", "foreign"));
	}

	/** A published advert of the user, valid for 30 days, with photos drawn from its id. */
	Map<String, Object> advert(long userId, String rubric, String title, long price, long created, int photos,
			String details) {
		long id = nextAdvertId++;
		User user = users.get(userId);
		Map<String, Object> adv = Call.obj("AdvID", id, "UserID", userId, "Rubric", rubric, "opt_Title", title,
				"Price", price, "Details", details, "DateCreate", created, "DateUpdate", created,
				"DateValid", created + 30 * DAY, "IsVisible", 1L, "IsNew", 0L, "Moderate", 0L, "Important", 0L,
				"Exchange", 0L, "CityCode", "0010010220000010000000", "Views", 0L,
				"Contacts", (user.firstName + " " + user.lastName).trim(), "Email", user.email,
				"Phone", phones(user.phone));
		adverts.put(id, adv);
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < photos; i++) {
			keys.add(newFileKey());
		}
		advertPhotos.put(id, keys);
		return adv;
	}

	static List<Object> phones(String phone) {
		List<Object> result = new ArrayList<>();
		if (phone != null && phone.length() > 3) {
			result.add(Call.obj("Code", phone.substring(0, 3), "Number", phone.substring(3), "Extra", ""));
		}
		return result;
	}
}
