package com.a.a.c;

import io.fabric.sdk.android.h;

/**
 * Stand-in for CrashlyticsCore under its shortened name: only keeps whether reporting is
 * disabled.
 */
public class i extends h {

	private final boolean disabled;

	public i() {
		this(false);
	}

	private i(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * CrashlyticsCore.Builder.
	 */
	public static class a_2 {
		/** disabled */
		public boolean a;

		public i a() {
			return new i(a);
		}
	}
}
