package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.concurrent.Executor;

/**
 * Stand-in for Universal Image Loader's ImageLoaderConfiguration under its shortened name: turns
 * the fields its builder a_2 was given into the real configuration.
 */
public final class e_2 {

	/** diskCache */
	public final com.b.a.a.a.a_2 o;

	final ImageLoaderConfiguration configuration;

	/**
	 * The builder's caches, downloader, decoder and options are taken as they are. Its executors
	 * are taken only where j and k mark them as the caller's own; otherwise the real builder makes
	 * the same default executors from l, m and o.
	 */
	public e_2(a_2 builder, byte unused) {
		o = builder.t;
		ImageLoaderConfiguration.Builder real = new ImageLoaderConfiguration.Builder(builder.b)
				.memoryCacheExtraOptions(builder.c, builder.d)
				.diskCacheExtraOptions(builder.e, builder.f, builder.g_3)
				.threadPoolSize(builder.l)
				.threadPriority(builder.m)
				.tasksProcessingOrder(builder.o)
				.memoryCache(builder.s)
				.diskCache(builder.t)
				.imageDownloader(builder.v)
				.imageDecoder(builder.w)
				.defaultDisplayImageOptions(builder.x.options);
		if (builder.j) {
			real.taskExecutor(builder.h);
		}
		if (builder.k) {
			real.taskExecutorForCachedImages(builder.i);
		}
		if (builder.y) {
			real.writeDebugLogs();
		}
		configuration = real.build();
	}

	/**
	 * ImageLoaderConfiguration.Builder, field by field. The defaults are the real builder's.
	 */
	public static class a_2 {
		/** context */
		public Context b;
		/** maxImageWidthForMemoryCache, maxImageHeightForMemoryCache */
		public int c, d;
		/** maxImageWidthForDiskCache, maxImageHeightForDiskCache */
		public int e, f;
		/** processorForDiskCache */
		public BitmapProcessor g_3;
		/** taskExecutor, taskExecutorForCachedImages */
		public Executor h, i;
		/** customExecutor, customExecutorForCachedImages */
		public boolean j, k;
		/** threadPoolSize */
		public int l = ImageLoaderConfiguration.Builder.DEFAULT_THREAD_POOL_SIZE;
		/** threadPriority */
		public int m = ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY;
		/** denyCacheImageMultipleSizesInMemory */
		public boolean n;
		/** tasksProcessingType */
		public QueueProcessingType o = ImageLoaderConfiguration.Builder.DEFAULT_TASK_PROCESSING_TYPE;
		/** memoryCacheSize */
		public int p;
		/** diskCacheSize */
		public long q;
		/** diskCacheFileCount */
		public int r;
		/** memoryCache */
		public MemoryCache s;
		/** diskCache */
		public com.b.a.a.a.a_2 t;
		/** diskCacheFileNameGenerator */
		public FileNameGenerator u;
		/** downloader */
		public ImageDownloader v;
		/** decoder */
		public ImageDecoder w;
		/** defaultDisplayImageOptions */
		public c_2 x;
		/** writeLogs */
		public boolean y;

		public a_2(Context context) {
			b = context.getApplicationContext();
		}
	}
}
