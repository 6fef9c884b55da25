/*
 * Answers the service-info, feedback and file paths once v is exactly "1": a missing v gives code
 * 6, any other value code 3. Each failed check throws a Failure whose code and message go into the
 * envelope. Feedback is accepted only when every uploader_sorting[] key is listed in
 * store.sessions under uploader_uuid. Deleting a file removes its key from that session's list and
 * from store.files.
 */
package ru.weltelor.android.auto.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.auto.server.StandInServer.Failure;

import static ru.weltelor.android.auto.server.Call.obj;

/**
 * Part of the stand-in server (see StandInServer): service info (app config, services, terms of
 * use), feedback and its files. Protocol version 1; errors carry the service's result codes.
 */
final class Mcc {
	private static final String SITE = "http://cars.example/";
	private static final String TERMS = "<h3>Пользовательское соглашение</h3>"
			+ "<p>1. Сервис позволяет размещать и искать объявления о продаже транспорта и запчастей.</p>"
			+ "<p>2. Пользователь отвечает за достоверность сведений в своих объявлениях.</p>"
			+ "<p>3. Объявления, нарушающие правила сайта, снимаются с публикации.</p>";

	private final StandInServer server;
	private final Store store;

	Mcc(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	Map<String, Object> answer(Call call) {
		if (call.get("v").isEmpty()) {
			throw new Failure(6, "Не указана версия протокола");
		}
		if (!call.get("v").equals("1")) {
			throw new Failure(3, "Неверная версия протокола");
		}
		switch (call.path.replaceAll("/+$", "")) {
			case "/api/info/appConfig":
				return appConfig(call);
			case "/api/info/services":
				formFactor(call);
				return services();
			case "/api/info/termsOfUse":
				formFactor(call);
				return obj("termsOfUse", TERMS);
			case "/api/feedback/add":
				return feedback(call);
			case "/api/files/upload":
				return upload(call);
			case "/api/files/delete":
				return delete(call);
			default:
				throw new Failure(1, "Неизвестный метод");
		}
	}

	private static void formFactor(Call call) {
		if (!call.get("form_factor").matches("[12]")) {
			throw new Failure(4, "Не указан форм-фактор");
		}
	}

	/** The region of version_code when it names one (else the first), its main city and support data. */
	private Map<String, Object> appConfig(Call call) {
		formFactor(call);
		Store.Place region = store.region(call.get("version_code"));
		Store.Place city = store.capital(region);
		return obj("domain", "cars.example", "domainUrl", SITE, "regionDomain", region.regionId + ".cars.example",
				"regionDomainUrl", "http://" + region.regionId + ".cars.example/", "cityCode", city.code,
				"cityName", city.name, "regionName", region.name, "supportPhoneFriendly", "8 (800) 100-20-30",
				"supportPhone", "88001002030", "supportEmail", "support@cars.example",
				"registerUrl", SITE + "passport/register/", "forgotUrl", SITE + "passport/forgot/",
				"shareApplicationUrl", SITE + "app/", "lastVersion", store.lastVersion, "updateTitle", "Доступна новая версия",
				"updateText", "Обновите приложение, чтобы пользоваться новыми возможностями.",
				"supportPhoneHours", "Ежедневно с 9:00 до 21:00");
	}

	private static Map<String, Object> services() {
		List<Object> apps = new ArrayList<>();
		String[][] appRows = {{"news", "Новости", "ru.weltelor.android.news.r74", "news"},
				{"weather", "Погода", "ru.weltelor.android.news.r74", "weather"},
				{"realty", "Недвижимость", "ru.weltelor.android.realty.r74", "realty"},
				{"afisha", "Афиша", "ru.weltelor.android.afisha.r74", "afisha"}};
		for (String[] row : appRows) {
			apps.add(obj("name", row[0], "title", row[1], "packageName", row[2], "activityName", "", "sectionName", row[3]));
		}
		List<Object> web = Arrays.<Object>asList(
				obj("name", "board", "title", "Объявления", "url", "http://portal.example/baraholka/"),
				obj("name", "job", "title", "Работа", "url", "http://portal.example/job/"),
				obj("name", "exchange", "title", "Курсы валют", "url", "http://finance.example/exchange/"));
		return obj("services", apps, "categories", web);
	}

	/** Checks the form as the service does and keeps it with its files in uploader_sorting[] order. */
	private Map<String, Object> feedback(Call call) {
		formFactor(call);
		if (call.get("is_auth").equals("1") && !store.users.containsKey(CarApi.parseLong(call.get("user_id")))) {
			throw new Failure(1005, "Неверный идентификатор пользователя");
		}
		if (call.get("author").trim().isEmpty()) {
			throw new Failure(1006, "Не указан автор");
		}
		if (!call.get("email").isEmpty() && !call.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Failure(1007, "Неверный e-mail");
		}
		if (call.get("description").trim().isEmpty()) {
			throw new Failure(1008, "Не указан текст сообщения");
		}
		String device = call.get("device_info").trim();
		if (!device.isEmpty() && !(device.startsWith("{") && device.endsWith("}"))) {
			throw new Failure(1013, "Неверные данные об устройстве");
		}
		List<String> keys = call.list("uploader_sorting[]");
		List<String> session = store.sessions.get(call.get("uploader_uuid"));
		if (!keys.isEmpty() && (session == null || !session.containsAll(keys))) {
			throw new Failure(1011, "Файлы не найдены");
		}
		store.feedback.add(obj("author", call.get("author"), "email", call.get("email"), "phone", call.get("phone"),
				"description", call.get("description"), "device_info", device, "files", new ArrayList<>(keys)));
		return obj();
	}

	private Map<String, Object> upload(Call call) {
		String uuid = call.get("uuid");
		if (!uuid.matches("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}")) {
			throw new Failure(1102, "Неверный uuid");
		}
		Call.Upload file = call.files.get("file");
		if (file == null || file.bytes.length == 0) {
			throw new Failure(1105, "Файл не получен");
		}
		String key = store.keepUpload(uuid, file);
		return obj("file", obj("key", key, "uuid", uuid, "url", server.imageUrl(key, "large"),
				"urlThumb", server.imageUrl(key, "small")));
	}

	private Map<String, Object> delete(Call call) {
		if (call.get("key").isEmpty()) {
			throw new Failure(1101, "Не указан ключ файла");
		}
		List<String> session = store.sessions.get(call.get("uuid"));
		if (session == null || !session.remove(call.get("key"))) {
			throw new Failure(-1, "Файл не найден");
		}
		store.files.remove(call.get("key"));
		return obj();
	}
}
