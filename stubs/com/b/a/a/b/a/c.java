package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * Stand-in for Universal Image Loader's LruMemoryCache under its shortened name.
 */
public class c extends LruMemoryCache {

	public c(int maxSize) {
		super(maxSize);
	}
}
