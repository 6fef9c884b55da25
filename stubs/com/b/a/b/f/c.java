package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Stand-in for Universal Image Loader's SimpleImageLoadingListener under its shortened name: the
 * loader's callbacks reach the shortened methods, which do nothing until overridden.
 */
public class c extends SimpleImageLoadingListener {

	/**
	 * Loading started.
	 */
	public void a(String imageUri, View view) {
	}

	/**
	 * The image was loaded and displayed.
	 */
	public void a(String imageUri) {
	}

	/**
	 * Loading failed or was cancelled.
	 */
	public void a() {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		a(imageUri, view);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		a(imageUri);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		a();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		a();
	}
}
