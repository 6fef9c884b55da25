package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Stand-in for Universal Image Loader's ImageScaleType under its shortened name: the values the
 * code names.
 */
public final class d {

	public static final ImageScaleType c = ImageScaleType.IN_SAMPLE_POWER_OF_2;

	public static final ImageScaleType e = ImageScaleType.EXACTLY;
}
