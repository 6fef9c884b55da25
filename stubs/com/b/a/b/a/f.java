package com.b.a.b.a;

/**
 * Stand-in for Universal Image Loader's LoadedFrom under its shortened name: where a displayed
 * bitmap came from, with the real enum's values.
 */
public enum f {
	NETWORK, DISC_CACHE, MEMORY_CACHE
}
