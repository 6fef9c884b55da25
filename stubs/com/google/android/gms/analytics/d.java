package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders under its shortened name: the event and screen view
 * hits as maps of Analytics fields.
 */
public final class d {

	/**
	 * HitBuilders.EventBuilder
	 */
	public static class a_2 {
		private final Map<String, String> hit = new HashMap<String, String>();

		public a_2() {
			hit.put("&t", "event");
		}

		/** setCategory */
		public a_2 a(String category) {
			hit.put("&ec", category);
			return this;
		}

		/** setAction */
		public a_2 b(String action) {
			hit.put("&ea", action);
			return this;
		}

		/** setAll */
		public a_2 a(Map<String, String> params) {
			hit.putAll(params);
			return this;
		}

		/** build */
		public Map<String, String> a() {
			return new HashMap<String, String>(hit);
		}
	}

	/**
	 * HitBuilders.ScreenViewBuilder
	 */
	public static class d_2 {
		private final Map<String, String> hit = new HashMap<String, String>();

		public d_2() {
			hit.put("&t", "screenview");
		}

		/** setAll */
		public d_2 a(Map<String, String> params) {
			hit.putAll(params);
			return this;
		}

		/** build */
		public Map<String, String> a() {
			return new HashMap<String, String>(hit);
		}
	}
}
