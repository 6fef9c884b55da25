package ru.weltelor.android.auto.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.auto.server.StandInServer.Failure;

import static ru.weltelor.android.auto.server.Call.obj;

/**
 * Part of the stand-in server (see StandInServer): the location service over the store's places:
 * address details of a code, and inline lookups of the objects below a parent (typed query and
 * subordinate objects).
 */
final class Location {
	private final Store store;

	Location(Store store) {
		this.store = store;
	}

	Map<String, Object> answer(Call call) {
		String type = call.get("type");
		if (call.path.endsWith("/address") && type.equals("details")) {
			return details(call.get("code"));
		}
		if (call.path.endsWith("/inline") && (type.equals("query") || type.equals("subordinate_objects"))) {
			return lookup(call, type.equals("query"));
		}
		throw new Failure(1, "Неизвестный запрос: " + type);
	}

	/** Name, parents from the top joined by ", ", and the address up to the region; none for an unknown code. */
	private Map<String, Object> details(String code) {
		Store.Place place = store.places.get(code);
		if (place == null) {
			return obj();
		}
		List<String> parents = new ArrayList<>();
		List<String> address = new ArrayList<>();
		address.add(place.name);
		for (Store.Place parent : store.parents(place)) {
			parents.add(parent.name);
			if (parent.type != 0) {
				address.add(1, parent.name);
			}
		}
		return obj("details", obj("code", place.code, "name", place.name, "parent", String.join(", ", parents),
				"address", String.join(", ", address)));
	}

	/**
	 * Objects below parent at any depth, down to level, of a type in type_in, whose name holds query,
	 * only important ones when important=1; count is all found, list at most limit. A typed query
	 * also gives each object's parents; tree=1 adds the map of objects by their parent.
	 */
	private Map<String, Object> lookup(Call call, boolean typed) {
		String parent = call.get("parent");
		String query = call.get("query").toLowerCase();
		List<String> types = call.get("type_in").isEmpty() ? null : Arrays.asList(call.get("type_in").split(","));
		long level = call.getLong("level", Long.MAX_VALUE);
		long limit = call.getLong("limit", Long.MAX_VALUE);
		List<Object> list = new ArrayList<>();
		Map<String, Object> map = new LinkedHashMap<>();
		long count = 0;
		for (Store.Place place : store.places.values()) {
			List<Store.Place> parents = store.parents(place);
			boolean below = false;
			for (Store.Place at : parents) {
				below |= at.code.equals(parent);
			}
			if (!below || place.level > level || types != null && !types.contains(String.valueOf(place.type))
					|| !place.name.toLowerCase().contains(query) || call.get("important").equals("1") && !place.important) {
				continue;
			}
			count++;
			if (list.size() >= limit) {
				continue;
			}
			Map<String, Object> item = obj("id", place.code, "name", place.name);
			if (typed) {
				List<String> names = new ArrayList<>();
				for (Store.Place at : parents) {
					names.add(at.name);
				}
				item.put("parent", names);
			}
			list.add(item);
			if (call.get("tree").equals("1")) {
				Store.Place group = store.places.get(place.parent);
				@SuppressWarnings("unchecked")
				Map<String, Object> entry = (Map<String, Object>) map.get(group.code);
				if (entry == null) {
					map.put(group.code, entry = obj("name", group.name, "list", new ArrayList<String>()));
				}
				@SuppressWarnings("unchecked")
				List<String> codes = (List<String>) entry.get("list");
				codes.add(place.code);
			}
		}
		Map<String, Object> result = obj("count", count, "list", list);
		if (call.get("tree").equals("1")) {
			result.put("map", map);
		}
		return result;
	}
}
