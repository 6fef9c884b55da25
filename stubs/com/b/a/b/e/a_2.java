package com.b.a.b.e;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Stand-in for Universal Image Loader's ImageAware under its shortened name: wraps the loader's
 * own view aware.
 */
public class a_2 {

	private final ImageAware imageAware;

	public a_2(ImageAware imageAware) {
		this.imageAware = imageAware;
	}

	/**
	 * The wrapped view, or null once it was collected.
	 */
	public View d() {
		return imageAware.getWrappedView();
	}

	public boolean a(Drawable drawable) {
		return imageAware.setImageDrawable(drawable);
	}
}
