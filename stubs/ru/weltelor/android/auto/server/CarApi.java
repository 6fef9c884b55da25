/*
 * Serves the car API from in-memory state kept in Store, refusing any request whose v differs from
 * store.apiVersion and then dispatching on action to one handler per call. Errors are thrown as
 * Failure with a code and message instead of being returned. Searches, the user's own adverts and
 * favourites all filter through matches, isPublic and inRubric, then go to page, which sorts the
 * found adverts once and stores up to LISTED of their ids under a random ss_key in
 * store.snapshots, so later pages that send that key back read the same list. Adding or editing an
 * advert turns the form pairs into fields via value. It takes its photos from the store.sessions
 * entry named by uploader_uuid, such as the one Photos_PrepareEdit creates, so that call has to
 * come before the edit is saved.
 */
package ru.weltelor.android.auto.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import ru.weltelor.android.auto.server.StandInServer.Failure;
import ru.weltelor.android.auto.server.Store.Node;
import ru.weltelor.android.auto.server.Store.SavedQuery;
import ru.weltelor.android.auto.server.Store.User;

import static ru.weltelor.android.auto.server.Call.obj;

/**
 * Part of the stand-in server (see StandInServer): the car API, one URL whose `action` parameter
 * picks the call. Every answer echoes the request's `v` as "version"; a `v` other than the served
 * API version (the app's, unless a test retires it) is refused with code 400.
 */
final class CarApi {
	static final String API_VERSION = "4";
	/** How many found adverts a list pages through at most. */
	static final int LISTED = 40;

	/** Rubric paths of the app's rubric tree with their titles, top rubrics first in each group. */
	private static final String[] RUBRICS = {
			"motors", "Легковые автомобили", "motors/rus", "Отечественные авто", "motors/foreign", "Иномарки",
			"motors/trailers", "Прицепы", "commercial", "Коммерческий транспорт", "commercial/buses", "Автобусы",
			"commercial/trucks", "Грузовые автомобили", "commercial/small", "Малый коммерческий транспорт",
			"commercial/trailers", "Грузовые прицепы и полуприцепы", "commercial/special", "Спецтехника",
			"moto", "Мототехника", "moto/bikes", "Мотоциклы и мопеды", "moto/quadro", "Квадроциклы",
			"moto/scooter", "Скутеры", "moto/snow", "Снегоходы", "water", "Водный транспорт",
			"water/hydros", "Гидроциклы", "water/yachts", "Катера и яхты", "water/boats", "Лодки",
			"gears", "Автозапчасти", "parts", "Шины и диски", "parts/wheels", "Диски", "parts/tires", "Шины"};

	/** Config dictionaries: name, then key:name items. */
	private static final String[] ARRAYS = {
			"GearBox|1:Механика|2:Автомат|3:Робот|4:Вариатор",
			"Drive|1:Передний|2:Задний|3:Полный",
			"BodyType|1:Седан|2:Хэтчбек|3:Универсал|4:Внедорожник|5:Купе|6:Минивэн|7:Пикап|8:Фургон|9:Автобус"
					+ "|10:Тягач|11:Самосвал|12:Спортбайк|13:Эндуро|14:Круизер",
			"State|1:Отличное|2:Хорошее|3:Среднее|4:Требует ремонта|5:Новое",
			"Diameter|13:R13|14:R14|15:R15|16:R16|17:R17|18:R18",
			"optionsOther|101:Кофр|102:Ветровое стекло|103:Защитные дуги|111:Прицеп|112:Тент|121:Тахограф|122:Спальное место",
			"CabinType|1:Без спального места|2:Со спальным местом",
			"Count|1:1 шт.|2:2 шт.|4:4 шт.",
			"Destiny|1:Грузовой|2:Пассажирский|3:Специальный",
			"EngineCapacity|1.6:1.6|1.8:1.8|2.0:2.0|2.5:2.5|3.0:3.0|3.5:3.5",
			"EngineType|1:Бензиновый|2:Дизельный|3:Гибридный|4:Электрический|5:Газовый",
			"Fuel|1:Бензин|2:Дизель|4:Газ|8:Электричество|16:Гибрид",
			"Height|45:45|50:50|55:55|60:60|65:65",
			"HoleCount|4:4|5:5|6:6",
			"HoleDiameter|98:98|100:100|108:108|112:112|114.3:114.3",
			"Material|1:Литые|2:Штампованные|3:Кованые",
			"PartsType|1:Шины|2:Диски|3:Колёса в сборе",
			"PeriodAdd|7:Неделя|14:2 недели|30:Месяц|60:2 месяца",
			"PeriodProlong|7:Неделя|14:2 недели|30:Месяц",
			"PeriodSearch|0:За всё время|1:За сутки|3:За 3 дня|7:За неделю|30:За месяц",
			"Rudder|1:Левый|2:Правый",
			"Seasonality|1:Зимние|2:Летние|3:Всесезонные",
			"Sortie|35:35|40:40|45:45|50:50",
			"Spikes|1:Шипованные|2:Нешипованные",
			"Type|1:Легковой|2:Грузовой|3:Мото",
			"WheelWidth|6:6|6.5:6.5|7:7|7.5:7.5|8:8",
			"Width|175:175|185:185|195:195|205:205|215:215|225:225",
			"optionsExterior|1:Легкосплавные диски|2:Люк|3:Рейлинги",
			"optionsInterior|11:Кожаный салон|12:Подогрев сидений",
			"optionsComfort|21:Кондиционер|22:Климат-контроль|23:Круиз-контроль",
			"optionsMultimedia|31:Навигация|32:Bluetooth",
			"optionsAntiThief|41:Сигнализация|42:Иммобилайзер",
			"optionsSecurity|51:ABS|52:ESP|53:Подушки безопасности",
			"species|1:Двигатель|2:Кузов|3:Оптика|4:Подвеска"};

	/** Config ranges: group, then path:codes items, "*" the fallback. */
	private static final String[] RANGES = {
			"GearBox|motors/rus:1,2,3|motors/foreign:1,2,3,4|commercial/buses:1,2|commercial/trucks:1,2|commercial/small:1,2|*:1,2",
			"Drive|motors/rus:1,2,3|motors/foreign:1,2,3|commercial/buses:2,3|commercial/trucks:2,3|commercial/small:1,2,3|*:1,2,3",
			"BodyType|motors/rus:1,2,3,4|motors/foreign:1,2,3,4,5,6,7|commercial/buses:9|commercial/trucks:8,10,11"
					+ "|commercial/small:6,8|commercial/trailers:8|commercial/special:11|moto/bikes:12,13,14|*:1,2,3,4",
			"State|parts/tires:5,2,4|parts/wheels:5,2,4|gears:5,2,4|*:1,2,3,4",
			"Diameter|parts/tires:13,14,15,16,17,18|parts/wheels:14,15,16,17,18|*:13,14,15,16,17,18",
			"optionsOther|moto/bikes:101,102,103|moto/snow:101,111|moto/quadro:101,103|moto/scooter:101,102"
					+ "|water/hydros:111,112|water/yachts:112|commercial/buses:121,122|*:101,102"};

	/** Keys that steer a call and never filter or fill an advert. */
	private static final Set<String> CONTROL = new HashSet<>(Arrays.asList("action", "v", "regid", "token", "rubric",
			"subrubric", "page", "limit", "order", "dir", "query", "ss_key", "name", "LastDate", "AdvID", "AdvIDs",
			"AdvIDs[]", "remark", "Text", "captcha_code", "uploader_uuid", "uploader_sorting[]", "uuid", "key", "id",
			"QueryIDs[]", "InterfaceOrientation", "__rub", "__srub", "appName"));

	/** Advert keys that the server keeps and a form never sets. */
	private static final Set<String> PROTECTED = new HashSet<>(Arrays.asList("UserID", "Rubric", "DateCreate",
			"DateValid", "DateUpdate", "IsVisible", "IsNew", "Moderate", "Important", "Views", "IsMy", "IsFavorite",
			"FavRemark", "opt_InState", "url", "CityName", "Photo", "opt_Title", "Period"));

	/** Advert keys whose values stay text. */
	private static final Set<String> TEXT_FIELDS = new HashSet<>(Arrays.asList("opt_Title", "Details",
			"Modification", "Name", "Contacts", "Email", "CityCode", "VIN", "InternalColor", "i_razdel", "rubricid"));

	private final StandInServer server;
	private final Store store;
	private final Random random = new Random();

	CarApi(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	Map<String, Object> answer(Call call) {
		if (!store.apiVersion.equals(call.get("v"))) {
			throw new Failure(400, "Версия приложения не поддерживается");
		}
		String action = call.get("action");
		switch (action) {
			case "Config":
				return config(call);
			case "Brands":
				return brands(call);
			case "Rubrics":
				return rubrics();
			case "Queries":
				return queries(call);
			case "QueryDetails":
				return queryDetails(call);
			case "SearchCountNew":
				return countNew(call);
			case "Search_SaveQuery":
				return saveQuery(call);
			case "Queries_Delete":
				return deleteQueries(call);
			case "SearchSnapshot":
				return searchSnapshot(call);
			case "Details":
				return details(call);
			case "Abuse":
				return abuse(call);
			case "CaptchaURI":
				return captchaUri();
			case "My_Profile":
				return profile(call);
			case "MyStat":
				return myStat(call);
			case "Favorites_Add":
			case "Favorites_Remove":
			case "Favorites_Remark":
				return favorites(call, action);
			case "My_Delete":
			case "My_Hide":
			case "My_Show":
			case "My_Prolong":
				return manage(call, action);
			case "MySnapshot":
				return mySnapshot(call);
			case "FavoritesSnapshot":
				return favoritesSnapshot(call);
			case "AddAdvertisement":
			case "EditAdvertisement":
				return save(call, action.equals("AddAdvertisement"));
			case "Photos_PrepareEdit":
				return preparePhotos(call);
			case "Photos_Upload":
				return uploadPhoto(call);
			case "Photos_Delete":
				return deletePhoto(call);
			default:
				throw new Failure(1, "Неизвестное действие: " + action);
		}
	}

	// ---- catalog

	private Map<String, Object> config(Call call) {
		Map<String, Object> arrays = new LinkedHashMap<>();
		List<Object> options = new ArrayList<>();
		for (String line : ARRAYS) {
			String[] parts = line.split("\\|");
			List<Object> items = new ArrayList<>();
			for (int i = 1; i < parts.length; i++) {
				String[] item = parts[i].split(":", 2);
				items.add(obj("key", item[0], "name", item[1]));
			}
			arrays.put(parts[0], items);
			if (parts[0].startsWith("options")) {
				options.addAll(items);
			}
		}
		arrays.put("Options", options);
		arrays.put("Colors", colors("1:Белый:#FFFFFF", "2:Чёрный:#000000", "3:Серебристый:#C0C0C0",
				"4:Красный:#CC0000", "5:Синий:#0033CC", "6:Зелёный:#008000"));
		arrays.put("PartsColors", colors("1:Серебристый:#C0C0C0", "2:Чёрный:#000000", "3:Белый:#FFFFFF"));
		arrays.put("Moderate", Arrays.asList(
				obj("key", "1", "name", "Неверная рубрика", "desc", "Объявление размещено не в той рубрике"),
				obj("key", "2", "name", "Нет фотографий", "desc", "Добавьте фотографии продаваемого транспорта"),
				obj("key", "3", "name", "Нарушение правил", "desc", "Объявление не соответствует правилам сайта")));
		Map<String, Object> ranges = new LinkedHashMap<>();
		for (String line : RANGES) {
			String[] parts = line.split("\\|");
			Map<String, Object> group = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				String[] item = parts[i].split(":", 2);
				group.put(item[0], Arrays.asList(item[1].split(",")));
			}
			ranges.put(parts[0], group);
		}
		Store.Place region = store.region(call.get("regid"));
		return obj("arrays", arrays, "ranges", ranges, "guest_access", true,
				"parentLocationCode", region.code, "defaultLocationCode", store.capital(region).code);
	}

	private static List<Object> colors(String... items) {
		List<Object> result = new ArrayList<>();
		for (String item : items) {
			String[] parts = item.split(":");
			result.add(obj("key", parts[0], "title", parts[1], "color", parts[2]));
		}
		return result;
	}

	/** The brand tree of the rubric; all brands without a rubric. */
	private Map<String, Object> brands(Call call) {
		String path = path(call.get("rubric"), call.get("subrubric"));
		List<Object> result = new ArrayList<>();
		for (Node brand : store.brands) {
			List<Object> models = new ArrayList<>();
			for (Node model : brand.children) {
				if (path.isEmpty() || inRubric(model.paths.get(0), path)) {
					List<Object> modifications = new ArrayList<>();
					for (Node modification : model.children) {
						modifications.add(obj("i", modification.id, "t", modification.title));
					}
					models.add(obj("i", model.id, "t", model.title, "s", modifications));
				}
			}
			if (!models.isEmpty()) {
				result.add(obj("i", brand.id, "t", brand.title, "s", models));
			}
		}
		call.replyHeaders.put("ETag", "\"" + Integer.toHexString(Call.json(result).hashCode()) + "\"");
		return obj("Brands", result);
	}

	/** Counts of public adverts for every rubric path. */
	private Map<String, Object> rubrics() {
		List<Object> stat = new ArrayList<>();
		for (int i = 0; i < RUBRICS.length; i += 2) {
			long count = 0;
			for (Map<String, Object> adv : store.adverts.values()) {
				if (isPublic(adv) && inRubric((String) adv.get("Rubric"), RUBRICS[i])) {
					count++;
				}
			}
			stat.add(obj("p", RUBRICS[i], "c", count));
		}
		return obj("stat", stat);
	}

	// ---- saved queries

	private Map<String, Object> queries(Call call) {
		User user = server.user(call, true);
		List<Object> list = new ArrayList<>();
		for (SavedQuery query : store.queries.values()) {
			if (query.userId == user.id) {
				list.add(obj("QueryID", query.id, "Name", query.name, "Subscribe", query.subscribe ? 1 : 0,
						"Rubric", query.rubric, "Subrubric", query.subrubric,
						"TextQuery", describe(query.rubric, query.subrubric, query.params)));
			}
		}
		return obj("list", list, "notify", user.notify ? 1 : 0);
	}

	private SavedQuery ownQuery(User user, long id) {
		SavedQuery query = store.queries.get(id);
		if (query == null || query.userId != user.id) {
			throw new Failure(3, "Поиск не найден");
		}
		return query;
	}

	/** The saved pairs as conditions: ranges as BETWEEN, >= or <=, lists as in, the rest as =. */
	private Map<String, Object> queryDetails(Call call) {
		SavedQuery query = ownQuery(server.user(call, true), call.getLong("id", 0));
		Map<String, Object> conditions = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> entry : query.params.entrySet()) {
			String key = entry.getKey();
			List<String> values = entry.getValue();
			if (key.startsWith("min_") || key.startsWith("max_")) {
				String field = key.substring(4);
				List<String> min = query.params.get("min_" + field);
				List<String> max = query.params.get("max_" + field);
				if (min != null && max != null) {
					conditions.put(field, Arrays.asList("BETWEEN", Arrays.asList(min.get(0), max.get(0))));
				} else {
					conditions.put(field, Arrays.asList(min != null ? ">=" : "<=", values.get(0)));
				}
			} else if (key.endsWith("[]")) {
				conditions.put(key.substring(0, key.length() - 2), Arrays.asList("in", values));
			} else {
				conditions.put(key, Arrays.asList("=", values.get(0)));
			}
		}
		return obj("Query", obj("QueryID", query.id, "Name", query.name, "Rubric", query.rubric,
				"Subrubric", query.subrubric.isEmpty() ? null : query.subrubric, "QueryParams", conditions));
	}

	/** Public adverts of the saved search created after LastDate. */
	private Map<String, Object> countNew(Call call) {
		SavedQuery query = ownQuery(server.user(call, true), call.getLong("query", 0));
		long since = call.getLong("LastDate", 0);
		long count = 0;
		for (Map<String, Object> adv : store.adverts.values()) {
			if (isPublic(adv) && inRubric((String) adv.get("Rubric"), path(query.rubric, query.subrubric))
					&& matches(adv, query.params) && number(adv.get("DateCreate")) > since) {
				count++;
			}
		}
		return obj("count", count);
	}

	private Map<String, Object> saveQuery(Call call) {
		User user = server.user(call, true);
		SavedQuery query = new SavedQuery();
		query.id = store.nextQueryId++;
		query.userId = user.id;
		query.rubric = call.get("rubric");
		query.subrubric = call.get("subrubric");
		for (Map.Entry<String, List<String>> entry : call.params.entrySet()) {
			if (!CONTROL.contains(entry.getKey()) && !entry.getValue().get(0).isEmpty()) {
				query.params.put(entry.getKey(), new ArrayList<>(entry.getValue()));
			}
		}
		query.name = call.get("name").isEmpty() ? describe(query.rubric, query.subrubric, query.params) : call.get("name");
		store.queries.put(query.id, query);
		return obj("QueryID", query.id);
	}

	private Map<String, Object> deleteQueries(Call call) {
		User user = server.user(call, true);
		long deleted = 0;
		for (String id : call.list("QueryIDs[]")) {
			SavedQuery query = store.queries.get(parseLong(id));
			if (query != null && query.userId == user.id) {
				store.queries.remove(query.id);
				deleted++;
			}
		}
		return obj("deleted", deleted);
	}

	/** Rubric title, brand and model, then the ranges of year and price. */
	private String describe(String rubric, String subrubric, Map<String, List<String>> params) {
		List<String> parts = new ArrayList<>();
		String path = path(rubric, subrubric);
		for (int i = 0; i < RUBRICS.length; i += 2) {
			if (RUBRICS[i].equals(path)) {
				parts.add(RUBRICS[i + 1]);
			}
		}
		Node brand = params.containsKey("Brand") ? store.findNode(store.brands, params.get("Brand").get(0)) : null;
		if (brand != null) {
			parts.add(brand.title);
			List<String> models = params.containsKey("Model[]") ? params.get("Model[]") : params.get("Model");
			for (String id : models == null ? Collections.<String>emptyList() : models) {
				Node model = store.findNode(brand.children, id);
				if (model != null) {
					parts.add(model.title);
				}
			}
		}
		String[][] ranges = {{"Year", "г."}, {"Price", "руб."}};
		for (String[] range : ranges) {
			List<String> min = params.get("min_" + range[0]);
			List<String> max = params.get("max_" + range[0]);
			if (min != null || max != null) {
				parts.add((min != null ? "от " + min.get(0) + " " : "") + (max != null ? "до " + max.get(0) + " " : "") + range[1]);
			}
		}
		return String.join(", ", parts);
	}

	// ---- lists

	private Map<String, Object> searchSnapshot(Call call) {
		User user = server.user(call, false);
		Map<String, List<String>> filters = new LinkedHashMap<>(call.params);
		String rubric = call.get("rubric");
		String subrubric = call.get("subrubric");
		SavedQuery query = user == null ? null : store.queries.get(call.getLong("query", 0));
		if (query != null && query.userId == user.id) {
			filters.putAll(query.params);
			rubric = query.rubric;
			subrubric = query.subrubric;
		}
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> adv : store.adverts.values()) {
			if (isPublic(adv) && inRubric((String) adv.get("Rubric"), path(rubric, subrubric)) && matches(adv, filters)) {
				found.add(adv);
			}
		}
		return page(call, user, found, describe(rubric, subrubric, filters));
	}

	private Map<String, Object> mySnapshot(Call call) {
		User user = server.user(call, true);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> adv : store.adverts.values()) {
			if (number(adv.get("UserID")) == user.id && inRubric((String) adv.get("Rubric"),
					path(call.get("rubric"), call.get("subrubric"))) && matches(adv, call.params)) {
				found.add(adv);
			}
		}
		return page(call, user, found, "");
	}

	private Map<String, Object> favoritesSnapshot(Call call) {
		User user = server.user(call, true);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Long id : user.favorites.keySet()) {
			Map<String, Object> adv = store.adverts.get(id);
			if (adv != null && inRubric((String) adv.get("Rubric"), path(call.get("rubric"), call.get("subrubric")))
					&& matches(adv, call.params)) {
				found.add(adv);
			}
		}
		return page(call, user, found, "");
	}

	/**
	 * One page of the list: sorted by order/dir (DateUpdate desc by default), frozen under ss_key on
	 * the first request so that later pages that send the key back stay consistent. At most LISTED
	 * of the found adverts can be paged ("Total"); "TotalFound" tells how many were found.
	 */
	private Map<String, Object> page(Call call, User user, List<Map<String, Object>> found, String text) {
		String ssKey = call.get("ss_key");
		List<Long> ids = store.snapshots.get(ssKey);
		if (ids == null) {
			final String order = call.get("order").isEmpty() ? "DateUpdate" : call.get("order");
			final int sign = "asc".equals(call.get("dir")) ? 1 : -1;
			Collections.sort(found, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					int result = Double.compare(number(a.get(order)), number(b.get(order)));
					return sign * (result != 0 ? result : Double.compare(number(a.get("AdvID")), number(b.get("AdvID"))));
				}
			});
			ids = new ArrayList<>();
			for (Map<String, Object> adv : found.subList(0, Math.min(found.size(), LISTED))) {
				ids.add((Long) adv.get("AdvID"));
			}
			ssKey = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			store.snapshots.put(ssKey, ids);
			if (store.snapshots.size() > 100) {
				store.snapshots.remove(store.snapshots.keySet().iterator().next());
			}
		}
		long limit = Math.max(1, call.getLong("limit", 20));
		long page = Math.max(1, call.getLong("page", 1));
		List<Object> items = new ArrayList<>();
		for (long i = (page - 1) * limit; i < Math.min(ids.size(), page * limit); i++) {
			Map<String, Object> adv = store.adverts.get(ids.get((int) i));
			if (adv != null) {
				items.add(shortItem(adv, user));
			}
		}
		return obj("Ads", items, "Page", page, "Total", (long) ids.size(), "TotalFound", (long) Math.max(ids.size(), found.size()),
				"TextQuery", text, "ss_key", ssKey);
	}

	/** A list item: the advert's keys in their list spelling, its first photo, the user's flags. */
	private Map<String, Object> shortItem(Map<String, Object> adv, User user) {
		Map<String, Object> item = new LinkedHashMap<>(adv);
		for (String key : new String[]{"Details", "Phone", "Contacts", "Email", "Options"}) {
			item.remove(key);
		}
		if (item.containsKey("HoleCount")) {
			item.put("HolesCount", item.remove("HoleCount"));
		}
		if (item.get("Model") instanceof List) {
			List<?> models = (List<?>) item.get("Model");
			item.put("Model", models.isEmpty() ? 0L : models.get(0));
		}
		if (item.containsKey("Modification")) {
			item.put("ModificationList", Collections.singletonList(item.get("Modification")));
		}
		List<String> photos = store.advertPhotos.get(adv.get("AdvID"));
		item.put("Photo", photos == null || photos.isEmpty() ? null : server.photos(photos.get(0)));
		addState(item, adv, user);
		return item;
	}

	private void addState(Map<String, Object> item, Map<String, Object> adv, User user) {
		item.put("opt_InState", number(adv.get("DateValid")) > Store.now() ? 0L : 1L);
		String remark = user == null ? null : user.favorites.get(adv.get("AdvID"));
		item.put("IsFavorite", remark != null ? 1L : 0L);
		item.put("FavRemark", remark != null ? remark : "");
	}

	// ---- details, abuse, captcha

	private Map<String, Object> details(Call call) {
		User user = server.user(call, false);
		Map<String, Object> adv = store.adverts.get(call.getLong("AdvID", 0));
		boolean mine = adv != null && user != null && number(adv.get("UserID")) == user.id;
		if (adv == null || !isPublic(adv) && !mine) {
			throw new Failure(3, "Объявление не найдено");
		}
		if (!mine) {
			adv.put("Views", (long) number(adv.get("Views")) + 1);
		}
		Map<String, Object> item = new LinkedHashMap<>(adv);
		if (item.containsKey("Modification")) {
			item.put("Modification", Collections.singletonList(item.get("Modification")));
		}
		List<Object> photos = new ArrayList<>();
		for (String key : store.advertPhotos.get(adv.get("AdvID"))) {
			photos.add(server.photos(key));
		}
		item.put("Photo", photos);
		Store.Place city = store.places.get(adv.get("CityCode"));
		item.put("CityName", city != null ? city.name : "");
		item.put("IsMy", mine ? 1L : 0L);
		item.put("url", "http://cars.example/car/" + adv.get("AdvID") + "/");
		addState(item, adv, user);
		return obj("Adv", item);
	}

	private Map<String, Object> abuse(Call call) {
		User user = server.user(call, false);
		long id = call.getLong("AdvID", 0);
		if (!store.adverts.containsKey(id)) {
			throw new Failure(3, "Объявление не найдено");
		}
		if (user == null) {
			checkCaptcha(call);
		}
		if (call.get("Text").trim().isEmpty()) {
			throw new Failure(1, "Не указан текст жалобы");
		}
		store.abuses.add(obj("AdvID", id, "UserID", user == null ? 0 : user.id, "Text", call.get("Text")));
		return obj();
	}

	private Map<String, Object> captchaUri() {
		String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		store.captchas.put(id, String.format("%04d", random.nextInt(10000)));
		return obj("URI", server.baseUrl() + "/captcha/" + id + ".png");
	}

	/** A code the server drew for some captcha image passes once; anything else is refused. */
	private void checkCaptcha(Call call) {
		Iterator<String> codes = store.captchas.values().iterator();
		while (codes.hasNext()) {
			if (codes.next().equals(call.get("captcha_code"))) {
				codes.remove();
				return;
			}
		}
		throw new Failure(7, "Неверно введён код с картинки");
	}

	// ---- the user's account

	private Map<String, Object> profile(Call call) {
		User user = server.user(call, true);
		return obj("profile", obj("UserID", String.valueOf(user.id), "Name", (user.firstName + " " + user.lastName).trim(),
				"EMail", user.email, "Status", 0L, "Ban", user.banned ? 1 : 0, "IsActive", 1));
	}

	/** The user's adverts per rubric (all, public, declined) and the user's favourites in each. */
	private Map<String, Object> myStat(Call call) {
		User user = server.user(call, true);
		Map<String, long[]> byRubric = new LinkedHashMap<>();
		long count = 0;
		long active = 0;
		for (Map<String, Object> adv : store.adverts.values()) {
			boolean favorite = user.favorites.containsKey(adv.get("AdvID"));
			if (number(adv.get("UserID")) != user.id && !favorite) {
				continue;
			}
			long[] stat = byRubric.get(adv.get("Rubric"));
			if (stat == null) {
				byRubric.put((String) adv.get("Rubric"), stat = new long[4]);
			}
			stat[2] += favorite ? 1 : 0;
			if (number(adv.get("UserID")) != user.id) {
				continue;
			}
			stat[0]++;
			stat[1] += isPublic(adv) ? 1 : 0;
			stat[3] += number(adv.get("Moderate")) != 0 ? 1 : 0;
			count++;
			active += isPublic(adv) ? 1 : 0;
		}
		List<Object> stat = new ArrayList<>();
		for (Map.Entry<String, long[]> entry : byRubric.entrySet()) {
			long[] values = entry.getValue();
			stat.add(obj("rubric", entry.getKey(), "count", values[0], "active", values[1], "favorites", values[2],
					"decline", values[3]));
		}
		return obj("tariff", obj("title", "Бесплатный", "limit", 10L), "count", count, "active", active, "stat", stat);
	}

	private Map<String, Object> favorites(Call call, String action) {
		User user = server.user(call, true);
		if (action.equals("Favorites_Remove")) {
			for (Long id : advertIds(call)) {
				user.favorites.remove(id);
			}
			return obj("count", (long) user.favorites.size());
		}
		long id = call.getLong("AdvID", 0);
		if (!store.adverts.containsKey(id)) {
			throw new Failure(3, "Объявление не найдено");
		}
		if (action.equals("Favorites_Add")) {
			if (!user.favorites.containsKey(id)) {
				user.favorites.put(id, "");
			}
			return obj("count", (long) user.favorites.size());
		}
		boolean saved = user.favorites.containsKey(id);
		if (saved) {
			user.favorites.put(id, call.get("remark"));
		}
		return obj("remark", saved);
	}

	/** The user's own adverts among AdvIDs[] (AdvIDs taken too, comma lists split). */
	private List<Long> advertIds(Call call) {
		List<Long> ids = new ArrayList<>();
		List<String> values = new ArrayList<>(call.list("AdvIDs[]"));
		values.addAll(call.list("AdvIDs"));
		for (String value : values) {
			for (String id : value.replaceAll("[\\[\\]\\s]", "").split(",")) {
				if (!id.isEmpty()) {
					ids.add(parseLong(id));
				}
			}
		}
		return ids;
	}

	private Map<String, Object> manage(Call call, String action) {
		User user = server.user(call, true);
		long days = call.getLong("Period", 0);
		long touched = 0;
		for (Long id : advertIds(call)) {
			Map<String, Object> adv = store.adverts.get(id);
			if (adv == null || number(adv.get("UserID")) != user.id) {
				continue;
			}
			touched++;
			if (action.equals("My_Delete")) {
				store.adverts.remove(id);
				store.advertPhotos.remove(id);
				for (User other : store.users.values()) {
					other.favorites.remove(id);
				}
			} else if (action.equals("My_Prolong")) {
				long now = Store.now();
				adv.put("DateValid", Math.max(now, (long) number(adv.get("DateValid"))) + days * Store.DAY);
				adv.put("DateUpdate", now);
			} else {
				adv.put("IsVisible", action.equals("My_Show") ? 1L : 0L);
			}
		}
		if (action.equals("My_Delete")) {
			return obj("deleted", touched);
		}
		return action.equals("My_Prolong") ? obj("prolonged", touched, "updated", touched) : obj();
	}

	// ---- adding and editing

	/**
	 * Adds an advert (a guest needs a captcha code) or edits one of the user's: the form pairs
	 * become its fields, the photos of uploader_uuid in uploader_sorting[] order its photos.
	 */
	private Map<String, Object> save(Call call, boolean add) {
		User user = server.user(call, !add);
		Map<String, Object> adv;
		long now = Store.now();
		if (add) {
			if (user == null) {
				checkCaptcha(call);
			}
			String rubric = call.get("rubric");
			if (rubric.isEmpty()) {
				throw new Failure(1, "Не указана рубрика");
			}
			adv = obj("AdvID", store.nextAdvertId++, "UserID", user == null ? 0L : user.id,
					"Rubric", path(rubric, call.get("subrubric")), "DateCreate", now, "DateValid", now + 30 * Store.DAY,
					"IsVisible", 1L, "IsNew", 0L, "Moderate", 0L, "Important", 0L, "Views", 0L);
			store.advertPhotos.put((Long) adv.get("AdvID"), new ArrayList<String>());
		} else {
			adv = store.adverts.get(call.getLong("AdvID", 0));
			if (adv == null) {
				throw new Failure(3, "Объявление не найдено");
			}
			if (number(adv.get("UserID")) != user.id) {
				throw new Failure(6, "Нет доступа к объявлению");
			}
		}
		List<Object> phones = new ArrayList<>();
		for (Map.Entry<String, List<String>> entry : call.params.entrySet()) {
			String key = entry.getKey();
			if (CONTROL.contains(key) || PROTECTED.contains(key)) {
				continue;
			}
			if (key.matches("Phone\\[\\d+]\\[Code]")) {
				String prefix = key.substring(0, key.length() - 6);
				phones.add(obj("Code", entry.getValue().get(0), "Number", call.get(prefix + "[Number]"),
						"Extra", call.get(prefix + "[Extra]")));
			} else if (key.startsWith("Phone[")) {
				continue;
			} else if (key.endsWith("[]")) {
				String field = key.substring(0, key.length() - 2);
				List<Object> values = new ArrayList<>();
				long mask = 0;
				for (String value : entry.getValue()) {
					values.add(value(field, value));
					mask |= parseLong(value);
				}
				adv.put(field, field.equals("Fuel") ? (Object) mask : values);
			} else {
				adv.put(key, value(key, entry.getValue().get(0)));
			}
		}
		if (!phones.isEmpty() || add) {
			adv.put("Phone", phones);
		}
		if (add && user != null) {
			adv.put("Email", adv.containsKey("Email") ? adv.get("Email") : user.email);
			adv.put("Contacts", adv.containsKey("Contacts") ? adv.get("Contacts") : (user.firstName + " " + user.lastName).trim());
		}
		long days = call.getLong("Period", 0);
		if (days > 0) {
			adv.put("DateValid", now + days * Store.DAY);
		}
		adv.put("DateUpdate", now);
		adv.put("opt_Title", title(adv));
		List<String> session = store.sessions.get(call.get("uploader_uuid"));
		if (session != null) {
			List<String> keys = new ArrayList<>();
			for (String key : call.list("uploader_sorting[]")) {
				if (session.contains(key)) {
					keys.add(key);
				}
			}
			store.advertPhotos.put((Long) adv.get("AdvID"), call.has("uploader_sorting[]") ? keys : new ArrayList<>(session));
		}
		store.adverts.put((Long) adv.get("AdvID"), adv);
		return obj("AdvID", adv.get("AdvID"));
	}

	/** Brand, model and year; the Name of a part; else the rubric title. */
	private String title(Map<String, Object> adv) {
		Node brand = store.findNode(store.brands, adv.get("Brand"));
		Object modelId = adv.get("Model") instanceof List ? null : adv.get("Model");
		Node model = brand == null ? null : store.findNode(brand.children, modelId);
		if (adv.get("Name") != null && !adv.get("Name").toString().isEmpty()) {
			return adv.get("Name").toString();
		}
		if (brand != null) {
			return brand.title + (model != null ? " " + model.title : "") + (adv.containsKey("Year") ? ", " + adv.get("Year") : "");
		}
		for (int i = 0; i < RUBRICS.length; i += 2) {
			if (RUBRICS[i].equals(adv.get("Rubric"))) {
				return RUBRICS[i + 1];
			}
		}
		return "Объявление";
	}

	/** A form value as the advert keeps it: text for text fields, numbers where they parse, flags as 1/0. */
	private static Object value(String field, String value) {
		if (TEXT_FIELDS.contains(field)) {
			return value;
		}
		if (value.equals("true") || value.equals("false")) {
			return value.equals("true") ? 1L : 0L;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			try {
				return Double.parseDouble(value.replace(',', '.'));
			} catch (NumberFormatException e2) {
				return value;
			}
		}
	}

	// ---- photos

	private Map<String, Object> preparePhotos(Call call) {
		User user = server.user(call, true);
		Map<String, Object> adv = store.adverts.get(call.getLong("AdvID", 0));
		if (adv == null) {
			throw new Failure(3, "Объявление не найдено");
		}
		if (number(adv.get("UserID")) != user.id) {
			throw new Failure(6, "Нет доступа к объявлению");
		}
		String uuid = store.newUuid();
		List<String> keys = new ArrayList<>(store.advertPhotos.get(adv.get("AdvID")));
		store.sessions.put(uuid, keys);
		List<Object> photos = new ArrayList<>();
		for (String key : keys) {
			photos.add(imageLink(key));
		}
		Map<String, Object> result = keys.isEmpty() ? obj("key", "", "url", "", "url_preview", "") : imageLink(keys.get(0));
		result.put("uploader_uuid", uuid);
		result.put("photos", photos);
		return result;
	}

	private Map<String, Object> uploadPhoto(Call call) {
		Call.Upload file = call.files.get("file");
		String uuid = call.get("uuid");
		if (file == null || uuid.isEmpty()) {
			throw new Failure(1, "Не передан файл или uuid");
		}
		String key = store.keepUpload(uuid, file);
		return imageLink(key);
	}

	private Map<String, Object> deletePhoto(Call call) {
		List<String> session = store.sessions.get(call.get("uuid"));
		if (session == null || !session.remove(call.get("key"))) {
			throw new Failure(3, "Фотография не найдена");
		}
		return obj();
	}

	private Map<String, Object> imageLink(String key) {
		return obj("key", key, "url", server.imageUrl(key, "large"), "url_preview", server.imageUrl(key, "small"));
	}

	// ---- matching

	static String path(String rubric, String subrubric) {
		return rubric.isEmpty() || subrubric.isEmpty() ? rubric : rubric + "/" + subrubric;
	}

	/** An empty path takes every rubric; a top rubric takes its subrubrics. */
	static boolean inRubric(String advertPath, String path) {
		return path.isEmpty() || advertPath.equals(path) || advertPath.startsWith(path + "/");
	}

	/** Seen by everyone: visible, not new or declined, not expired. */
	static boolean isPublic(Map<String, Object> adv) {
		return number(adv.get("IsVisible")) == 1 && number(adv.get("IsNew")) != 2
				&& number(adv.get("DateValid")) > Store.now();
	}

	/**
	 * Applies the filter pairs: min_/max_ ranges and NumOfOwners (at most), X[] lists (any of;
	 * Options all of; Fuel by bit), Period in days, New (no mileage), opt_Photo (with photos),
	 * Exchange, CityCode (a region code takes its cities) and plain equality. A pair on a key that
	 * no advert has is left out.
	 */
	private boolean matches(Map<String, Object> adv, Map<String, List<String>> filters) {
		for (Map.Entry<String, List<String>> entry : filters.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue().isEmpty() ? "" : entry.getValue().get(0);
			if (CONTROL.contains(key) || value.isEmpty()) {
				continue;
			}
			boolean ranged = key.startsWith("min_") || key.startsWith("max_");
			String field = ranged ? key.substring(4) : key.endsWith("[]") ? key.substring(0, key.length() - 2) : key;
			Object actual = adv.get(field);
			if (key.equals("Period")) {
				long days = parseLong(value);
				if (days > 0 && number(adv.get("DateCreate")) < Store.now() - days * Store.DAY) {
					return false;
				}
			} else if (key.equals("New")) {
				if ((value.equals("1") || value.equals("true")) && number(adv.get("Mileage")) > 0) {
					return false;
				}
			} else if (key.equals("opt_Photo")) {
				List<String> photos = store.advertPhotos.get(adv.get("AdvID"));
				if (value.equals("1") && (photos == null || photos.isEmpty())) {
					return false;
				}
			} else if (key.equals("Exchange")) {
				if ((value.equals("1") || value.equals("true")) && number(actual) != 1) {
					return false;
				}
			} else if (key.equals("CityCode")) {
				if (!String.valueOf(actual).startsWith(value.replaceAll("0+$", ""))) {
					return false;
				}
			} else if (!known(field)) {
				continue;
			} else if (ranged || key.equals("NumOfOwners")) {
				double bound = number(value.replace(',', '.'));
				if (actual == null || (key.startsWith("min_") ? number(actual) < bound : number(actual) > bound)) {
					return false;
				}
			} else if (field.equals("Fuel")) {
				long mask = 0;
				for (String bit : entry.getValue()) {
					mask |= parseLong(bit);
				}
				if (((long) number(actual) & mask) == 0) {
					return false;
				}
			} else if (field.equals("Options")) {
				for (String option : entry.getValue()) {
					if (!(actual instanceof List) || !contains((List<?>) actual, option)) {
						return false;
					}
				}
			} else {
				boolean any = false;
				for (String wanted : entry.getValue()) {
					any |= actual instanceof List ? contains((List<?>) actual, wanted) : same(actual, wanted);
				}
				if (!any) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean known(String field) {
		for (Map<String, Object> adv : store.adverts.values()) {
			if (adv.containsKey(field)) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(List<?> values, String wanted) {
		for (Object value : values) {
			if (same(value, wanted)) {
				return true;
			}
		}
		return false;
	}

	private static boolean same(Object actual, String wanted) {
		if (actual instanceof Number) {
			return number(actual) == number(wanted.replace(',', '.'));
		}
		return String.valueOf(actual).equalsIgnoreCase(wanted);
	}

	static double number(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(value));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
