package com.b.a.b.c;

import android.graphics.Bitmap;

import com.b.a.b.a.f;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Stand-in for Universal Image Loader's BitmapDisplayer under its shortened name: the loader's
 * display call reaches a(...) with the shortened view and source types.
 */
public interface a_2 extends BitmapDisplayer {

	void a(Bitmap bitmap, com.b.a.b.e.a_2 imageAware, f loadedFrom);

	@Override
	default void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		a(bitmap, new com.b.a.b.e.a_2(imageAware), f.valueOf(loadedFrom.name()));
	}
}
