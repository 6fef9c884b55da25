package com.b.a.c;

import com.nostra13.universalimageloader.utils.L;

/**
 * Stand-in for Universal Image Loader's log helper L under its shortened name.
 */
public final class c {

	/**
	 * L.w: a warning.
	 */
	public static void c(String message) {
		L.w(message);
	}
}
