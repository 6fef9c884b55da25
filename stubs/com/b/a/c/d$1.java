package com.b.a.c;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.Comparator;

/**
 * Stand-in for the key comparator of Universal Image Loader's MemoryCacheUtils (its
 * createFuzzyKeyComparator) under its shortened name: keys of the same image URI at other sizes
 * compare equal.
 */
public final class d$1 implements Comparator<String> {

	private final Comparator<String> comparator = MemoryCacheUtils.createFuzzyKeyComparator();

	@Override
	public int compare(String key1, String key2) {
		return comparator.compare(key1, key2);
	}
}
