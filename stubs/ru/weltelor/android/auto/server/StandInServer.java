package ru.weltelor.android.auto.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import static ru.weltelor.android.auto.server.Call.obj;

/**
 * Stand-in server for every server the app talks to and that can't be had here: the car API,
 * sign-in and passport, captcha, service info, feedback and files, location, and images. It runs
 * on the JDK's HTTP server on a loopback port, keeps an in-memory store seeded with a small data
 * set (Store) and computes each answer from the request. The app reaches it through the system
 * property auto.server (its URL), which makes the shared OkHttp client send every request here
 * with path and query kept, so calls are told apart by path:
 * <ul>
 * <li>/service/api/car/ - the car API, `action` picks the call (CarApi)</li>
 * <li>/service/api/auth/public/1/login/ and /service/api/passport/v1/ - sign-in and profile (Passport)</li>
 * <li>/api/info/..., /api/feedback/add, /api/files/... - service info, feedback, files (Mcc)</li>
 * <li>/service/api/location/address and /inline - location (Location)</li>
 * <li>/captcha/&lt;id&gt;.png and /img/&lt;key&gt;/&lt;large|small&gt;.png - images it hands out, drawn as PNG</li>
 * </ul>
 * Every JSON answer is an object with the envelope at top level: "error" (0 on success), "message",
 * "version" (the request's v) and "status" (the code again on sign-in and passport failures, else
 * 0), the payload keys beside them.
 */
public final class StandInServer {
	final Store store = new Store();
	private final HttpServer http;
	private final ExecutorService pool;
	private final CarApi car;
	private final Passport passport;
	private final Mcc mcc;
	private final Location location;
	private final Map<String, byte[]> drawn = new HashMap<>();

	/** An answer with an error code of the envelope. */
	static final class Failure extends RuntimeException {
		final long code;

		Failure(long code, String message) {
			super(message);
			this.code = code;
		}
	}

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "stand-in-server");
				thread.setDaemon(true);
				return thread;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		car = new CarApi(this);
		passport = new Passport(this);
		mcc = new Mcc(this);
		location = new Location(store);
	}

	/** Starts a server on the loopback port (0: any free port). */
	public static StandInServer start(int port) throws IOException {
		StandInServer server = new StandInServer(port);
		server.http.start();
		return server;
	}

	/** The URL to set as auto.server, e.g. http://127.0.0.1:8089. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Runs the server on the port given as argument, or 8089, until the process ends. */
	public static void main(String[] args) throws Exception {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(server.baseUrl());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			Call call = new Call(exchange);
			String path = call.path;
			synchronized (store) {
				if (path.startsWith("/img/") || path.startsWith("/captcha/")) {
					Call.Upload image = image(path);
					reply(exchange, image == null ? 404 : 200, image == null ? "text/plain" : image.mime,
							image == null ? new byte[0] : image.bytes);
					return;
				}
				boolean auth = path.startsWith("/service/api/auth/") || path.startsWith("/service/api/passport/");
				Map<String, Object> answer = obj("error", 0L, "message", "", "version", call.get("v"), "status", 0L);
				try {
					if (path.startsWith("/service/api/car")) {
						answer.putAll(car.answer(call));
					} else if (path.startsWith("/service/api/auth/")) {
						answer.putAll(passport.login(call));
					} else if (path.startsWith("/service/api/passport/")) {
						answer.putAll(passport.profile(call));
					} else if (path.startsWith("/api/")) {
						answer.putAll(mcc.answer(call));
					} else if (path.startsWith("/service/api/location/")) {
						answer.putAll(location.answer(call));
					} else {
						reply(exchange, 404, "text/plain", new byte[0]);
						return;
					}
				} catch (Failure failure) {
					answer.put("error", failure.code);
					answer.put("message", failure.getMessage());
					answer.put("status", auth ? failure.code : 0L);
				}
				for (Map.Entry<String, String> header : call.replyHeaders.entrySet()) {
					exchange.getResponseHeaders().set(header.getKey(), header.getValue());
				}
				reply(exchange, 200, "application/json; charset=utf-8", Call.json(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** The user of the request's token; null for a guest, or code 4 when the call needs one. */
	Store.User user(Call call, boolean required) {
		Long id = store.tokens.get(call.get("token"));
		if (id == null && required) {
			throw new Failure(4, "Требуется авторизация");
		}
		return id == null ? null : store.users.get(id);
	}

	String imageUrl(String key, String size) {
		return baseUrl() + "/img/" + key + "/" + size + ".png";
	}

	/** The Photos object of a file key: its large and small images. */
	Map<String, Object> photos(String key) {
		return obj("large", image(key, "large"), "small", image(key, "small"), "Description", "");
	}

	/** One image of a key as the app's Photo and Image objects read it. */
	Map<String, Object> image(String key, String size) {
		Call.Upload image = image("/img/" + key + "/" + size + ".png");
		boolean large = size.equals("large");
		return obj("path", "/img/" + key + "/" + size + ".png", "url", imageUrl(key, size), "w", large ? 320L : 120L,
				"h", large ? 240L : 90L, "size", (long) image.bytes.length, "mime", image.mime);
	}

	/** An uploaded file as sent, a drawn picture, or the digits of a captcha; null when unknown. */
	private Call.Upload image(String path) {
		String[] parts = path.split("/");
		if (parts.length == 3 && parts[1].equals("captcha") && parts[2].endsWith(".png")) {
			String code = store.captchas.get(parts[2].substring(0, parts[2].length() - 4));
			return code == null ? null : new Call.Upload("captcha.png", "image/png", Png.digits(code));
		}
		if (parts.length != 4 || !parts[3].matches("(large|small)\\.png")) {
			return null;
		}
		Call.Upload upload = store.files.get(parts[2]);
		if (upload != null) {
			return upload;
		}
		byte[] bytes = drawn.get(path);
		if (bytes == null) {
			boolean large = parts[3].startsWith("large");
			drawn.put(path, bytes = Png.picture(parts[2], large ? 320 : 120, large ? 240 : 90));
		}
		return new Call.Upload(parts[3], "image/png", bytes);
	}
}
