package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.Executor;

/**
 * Stand-in for Universal Image Loader's DefaultConfigurationFactory under its shortened name.
 */
public final class a_2 {

	public static Executor a(int threadPoolSize, int threadPriority, QueueProcessingType tasksProcessingType) {
		return DefaultConfigurationFactory.createExecutor(threadPoolSize, threadPriority, tasksProcessingType);
	}

	public static com.b.a.a.a.a_2 a(Context context, FileNameGenerator fileNameGenerator, long diskCacheSize, int diskCacheFileCount) {
		return new com.b.a.a.a.a_2(DefaultConfigurationFactory.createDiskCache(context, fileNameGenerator, diskCacheSize, diskCacheFileCount));
	}
}
