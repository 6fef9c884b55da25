package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Stand-in for Universal Image Loader's ImageLoader under its shortened name: hands every call on
 * to ImageLoader.getInstance(), so code that names the real class shares the same loader.
 */
public final class d_2 {

	private static d_2 instance;

	/**
	 * The configuration given to a(e_2); null until then.
	 */
	public e_2 b;

	public static synchronized d_2 a() {
		if (instance == null) {
			instance = new d_2();
		}
		return instance;
	}

	/**
	 * Like ImageLoader.init, a second configuration is ignored.
	 */
	public synchronized void a(e_2 configuration) {
		ImageLoader.getInstance().init(configuration.configuration);
		if (b == null) {
			b = configuration;
		}
	}

	/**
	 * Throws when no configuration was given yet.
	 */
	public void b() {
		if (b == null) {
			throw new IllegalStateException("ImageLoader must be init with configuration before using");
		}
	}

	public void a(String uri, ImageView view, c_2 options) {
		ImageLoader.getInstance().displayImage(uri, view, real(options));
	}

	public void a(String uri, ImageView view, c_2 options, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, view, real(options), listener);
	}

	/**
	 * Null options mean the configuration's default ones, as in ImageLoader.
	 */
	private static DisplayImageOptions real(c_2 options) {
		return options != null ? options.options : null;
	}
}
