package com.b.a.a.a;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Universal Image Loader's DiskCache under its shortened name: hands every call on to
 * a real disk cache; a() clears it.
 */
public class a_2 implements DiskCache {

	private final DiskCache cache;

	public a_2(DiskCache cache) {
		this.cache = cache;
	}

	public void a() {
		cache.clear();
	}

	@Override
	public File getDirectory() {
		return cache.getDirectory();
	}

	@Override
	public File get(String imageUri) {
		return cache.get(imageUri);
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		return cache.save(imageUri, imageStream, listener);
	}

	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		return cache.save(imageUri, bitmap);
	}

	@Override
	public boolean remove(String imageUri) {
		return cache.remove(imageUri);
	}

	@Override
	public void close() {
		cache.close();
	}

	@Override
	public void clear() {
		cache.clear();
	}
}
