package com.b.a.b;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Stand-in for Universal Image Loader's DisplayImageOptions under its shortened name: holds the
 * real options that its builder a_2 makes.
 */
public final class c_2 {

	final DisplayImageOptions options;

	private c_2(DisplayImageOptions options) {
		this.options = options;
	}

	/**
	 * DisplayImageOptions.createSimple().
	 */
	public static c_2 b() {
		return new c_2(DisplayImageOptions.createSimple());
	}

	/**
	 * DisplayImageOptions.Builder, field by field. The defaults are the real builder's.
	 */
	public static class a_2 {
		/** resetViewBeforeLoading */
		public boolean g;
		/** cacheInMemory */
		public boolean h;
		/** cacheOnDisk */
		public boolean i;
		/** imageScaleType */
		public ImageScaleType j = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		/** displayer */
		public BitmapDisplayer q = DefaultConfigurationFactory.createBitmapDisplayer();

		public c_2 a() {
			return new c_2(new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(g)
					.cacheInMemory(h)
					.cacheOnDisk(i)
					.imageScaleType(j)
					.displayer(q)
					.build());
		}
	}
}
