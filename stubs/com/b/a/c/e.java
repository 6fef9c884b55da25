package com.b.a.c;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Stand-in for Universal Image Loader's StorageUtils under its shortened name.
 */
public final class e {

	/**
	 * StorageUtils.getCacheDirectory: the external cache when preferred and usable, else the
	 * internal one.
	 */
	public static File a(Context context, boolean preferExternal) {
		return StorageUtils.getCacheDirectory(context, preferExternal);
	}
}
