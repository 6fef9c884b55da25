package com.b.a.a.a.a.a;

import com.b.a.a.a.a_2;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for Universal Image Loader's LruDiskCache under its shortened name.
 */
public class b extends a_2 {

	/**
	 * Throws IOException when the cache cannot be opened in cacheDir.
	 */
	public b(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize) throws IOException {
		super(new LruDiskCache(cacheDir, fileNameGenerator, cacheMaxSize));
	}
}
