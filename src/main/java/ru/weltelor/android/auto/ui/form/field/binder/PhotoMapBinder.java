/*
 * Stores a map from path to ImageLink as a JSON array of entries. Each entry has a path and, when
 * a photo exists, photo_info holding key, url and url_preview. format and parse wrap toJson and
 * fromJson, and fromJson builds a LinkedHashMap so entries keep array order. A map is valid when
 * it is non-null and every path has a photo, so an empty map is valid.
 */
package ru.weltelor.android.auto.ui.form.field.binder;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.model.objects.ImageLink;

public final class PhotoMapBinder extends BaseValueBinder<Map<String, ImageLink>> {

	@Override
	public String format(Map<String, ImageLink> value) {
		return toJson(value);
	}

	@Override
	public Map<String, ImageLink> parse(String value) {
		return fromJson(value);
	}
	
	@Override
	public boolean isValid(Map<String, ImageLink> value) {
		return isValidPhotoMap(value);
	}

	public static String toJson(Map<String, ImageLink> path2Photo) {
		JSONArray json = new JSONArray();
		if (path2Photo == null) {
			// Unlike the other binders, a null map formats to "[]" rather than null, and that
			// parses back to an empty, valid map.
			return json.toString();
		}
		for (Map.Entry<String, ImageLink> entry : path2Photo.entrySet()) {
			json.put(entryToJson(entry.getKey(), entry.getValue()));
		}
		return json.toString();
	}

	public static Map<String, ImageLink> fromJson(String json) {
		Map<String, ImageLink> res = new LinkedHashMap<String, ImageLink>();
		if (TextUtils.isEmpty(json)) {
			return res;
		}
		try {
			JSONArray jarray = new JSONArray(json);
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jentry = jarray.getJSONObject(i);
				// getString throws when path is missing, and the catch then returns the entries
				// read before that one.
				String path = jentry.getString("path");
				ImageLink photo = null;
				if (jentry.has("photo_info") && !jentry.isNull("photo_info")) {
					photo = new ImageLink();
					photo.readJson(jentry.getJSONObject("photo_info"));
				}
				res.put(path, photo);
			}
		} catch (JSONException e) {
			new StringBuilder("Can not parse \"").append(json).append("\"");
		}
		return res;
	}

	private static JSONObject entryToJson(String path, ImageLink photo) {
		JSONObject json = new JSONObject();
		try {
			json.put("path", path);
			JSONObject jPhoto = null;
			if (photo != null) {
				jPhoto = new JSONObject();
				jPhoto.put("key", photo.key);
				jPhoto.put("url", photo.url);
				jPhoto.put("url_preview", photo.urlPreview);
			}
			// With a null photo, put removes photo_info, so the entry holds only a path and reads
			// back as that path mapped to null.
			json.put("photo_info", jPhoto);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public boolean isValidString(String value) {
		return super.isValidString(value) && isValidPhotoMap(fromJson(value));
	}
	
	private boolean isValidPhotoMap(Map<String, ImageLink> value) {
		if (!super.isValid(value)) {
			return false;
		}
		for (ImageLink item : value.values()) {
			if (item == null) {
				return false;
			}
		}
		return true;
	}
}
