package ru.weltelor.android.auto.server;

import java.util.Map;
import java.util.UUID;

import ru.weltelor.android.auto.server.StandInServer.Failure;

import static ru.weltelor.android.auto.server.Call.obj;

/**
 * Part of the stand-in server (see StandInServer): sign-in and passport. Sign-in accepts the
 * seeded user and refuses others with the codes the app maps (2 unknown e-mail, 3 wrong password),
 * in both "error" and "status".
 */
final class Passport {
	private final StandInServer server;
	private final Store store;

	Passport(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	/** email, password, remember: a new token for the user. */
	Map<String, Object> login(Call call) {
		for (Store.User user : store.users.values()) {
			if (user.password != null && user.email.equalsIgnoreCase(call.get("email").trim())) {
				if (!user.password.equals(call.get("password"))) {
					throw new Failure(3, "Неверный пароль");
				}
				String token = UUID.randomUUID().toString().replace("-", "");
				store.tokens.put(token, user.id);
				return obj("token", token, "userId", String.valueOf(user.id));
			}
		}
		throw new Failure(2, "Пользователь с таким e-mail не найден");
	}

	/** action=Profile, profile=general, token: the general profile of the token's user. */
	Map<String, Object> profile(Call call) {
		if (!call.get("action").equals("Profile")) {
			throw new Failure(1, "Неизвестное действие");
		}
		Long id = store.tokens.get(call.get("token"));
		if (id == null) {
			throw new Failure(1, "Сессия недействительна");
		}
		Store.User user = store.users.get(id);
		String avatar = "avatar" + user.id;
		return obj("profile", obj("FirstName", user.firstName, "LastName", user.lastName, "MidName", user.midName,
				"Birthday", user.birthday, "Gender", 1L, "Avatar", server.image(avatar, "large"),
				"AvatarSmall", server.image(avatar, "small"), "Photo", server.image(avatar, "large")));
	}
}
