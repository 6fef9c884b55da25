package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

/**
 * Stand-in for Universal Image Loader's WeakMemoryCache under its shortened name.
 */
public class b extends WeakMemoryCache {
}
