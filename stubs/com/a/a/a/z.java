package com.a.a.a;

import java.util.Map;

/**
 * Stand-in for Answers' SessionEvent under its shortened name: its builder and event types.
 */
public final class z {

	/**
	 * SessionEvent.Type
	 */
	public enum b {
		CUSTOM
	}

	/**
	 * SessionEvent.Builder
	 */
	public static class a_2 {
		/** type */
		public final b a;
		/** customType */
		public String d;
		/** customAttributes */
		public Map<String, Object> e;

		public a_2(b type) {
			a = type;
		}
	}
}
