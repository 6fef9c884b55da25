/*
 * Reads one HTTP exchange into its method, raw path, decoded parameters and file parts, then
 * writes answers as JSON text. Query pairs come first and body pairs are appended after them, so
 * get returns the query value when a key appears in both. In a multipart body, a part with a
 * filename goes to files under its field name, so a repeated file field keeps only its last part.
 * Every other named part is added to params as UTF-8 text.
 */
package ru.weltelor.android.auto.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-in server (see StandInServer): one request as the server reads it. Query
 * string and body pairs (form-urlencoded or multipart/form-data) are merged in order, repeated
 * keys such as X[] kept as lists; file parts are kept apart. Also holds the small JSON writer of
 * the answers.
 */
final class Call {
	final String method;
	final String path;
	final Map<String, List<String>> params = new LinkedHashMap<>();
	final Map<String, Upload> files = new LinkedHashMap<>();
	/** Headers of the answer besides its Content-Type. */
	final Map<String, String> replyHeaders = new LinkedHashMap<>();

	/** A file part of a multipart body. */
	static final class Upload {
		final String fileName;
		final String mime;
		final byte[] bytes;

		Upload(String fileName, String mime, byte[] bytes) {
			this.fileName = fileName;
			this.mime = mime;
			this.bytes = bytes;
		}
	}

	Call(HttpExchange exchange) throws IOException {
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getRawPath();
		readPairs(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) {
			return;
		}
		if (type.startsWith("multipart/form-data")) {
			readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			readPairs(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** First value of the key, "" when absent. */
	String get(String key) {
		List<String> values = params.get(key);
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	List<String> list(String key) {
		List<String> values = params.get(key);
		return values == null ? Collections.<String>emptyList() : values;
	}

	boolean has(String key) {
		return params.containsKey(key);
	}

	long getLong(String key, long fallback) {
		try {
			return Long.parseLong(get(key).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	void add(String key, String value) {
		List<String> values = params.get(key);
		if (values == null) {
			params.put(key, values = new ArrayList<>());
		}
		values.add(value);
	}

	private void readPairs(String text) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			add(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void readMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0 || headersStart > body.length) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (headersEnd < 0 || headersEnd > next) {
				break;
			}
			String name = null;
			String fileName = null;
			String mime = "application/octet-stream";
			for (String line : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = attribute(line, "name");
					fileName = attribute(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					mime = line.substring(13).trim();
				}
			}
			int dataStart = headersEnd + 4;
			int dataEnd = next - 2;
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			if (name != null) {
				if (fileName != null) {
					files.put(name, new Upload(fileName, mime, data));
				} else {
					add(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
	}

	/** Value of name="..." in a Content-Disposition line; null when absent. */
	private static String attribute(String line, String name) {
		String marker = " " + name + "=\"";
		int at = line.indexOf(marker);
		if (at < 0) {
			marker = ";" + name + "=\"";
			at = line.indexOf(marker);
		}
		if (at < 0) {
			return null;
		}
		int from = at + marker.length();
		return line.substring(from, line.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** An ordered JSON object from key, value, key, value... */
	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** Writes maps as objects, lists as arrays, numbers and booleans as they are, the rest as strings. */
	static String json(Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value);
		return out.toString();
	}

	private static void write(StringBuilder out, Object value) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				write(out, String.valueOf(entry.getKey()));
				out.append(':');
				write(out, entry.getValue());
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object item : (List<?>) value) {
				if (!first) {
					out.append(',');
				}
				first = false;
				write(out, item);
			}
			out.append(']');
		} else if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())) {
			out.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			out.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}
	}
}
