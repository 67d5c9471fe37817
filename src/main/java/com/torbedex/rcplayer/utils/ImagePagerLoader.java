/*
 * Builds the image-loading setup for paged image views and initialises the shared PagerImageLoader
 * instance with it. imageOptions is the default for every load and keeps decoded images in memory
 * and on disk. nonCacheOptions is for images that must be fetched fresh each time. The disk cache
 * lives in a per-package folder resolved by StorageUtils.getOwnCacheDirectory.
 */
package com.torbedex.rcplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.torbedex.rcplayer.bean.PagerImageLoader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImagePagerLoader {

	public DisplayImageOptions imageOptions;
	public DisplayImageOptions nonCacheOptions;
	public ImageLoader imageLoader;

	private File cacheDir;

	public ImagePagerLoader(Context context) {
		String cachePath = "Android/data/" + context.getPackageName() + "/ImagePagerLoaderCache";
		cacheDir = StorageUtils.getOwnCacheDirectory(context, cachePath);

		// Both option sets subsample by powers of two, decode to RGB_565, honour EXIF orientation
		// and fade in over 200 ms. Each new Handler() binds to the constructing thread's Looper,
		// so this constructor must run on a thread that has one, such as the main thread.
		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.handler(new Handler())
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(200))
				.build();

		nonCacheOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.handler(new Handler())
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(200))
				.build();

		// Memory and disk copies are limited to 1024x1024. Three worker threads take tasks in FIFO
		// order. Only one size per image is kept in a 4 MB LRU memory cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.memoryCacheExtraOptions(1024, 1024)
		.diskCacheExtraOptions(1024, 1024, null)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
		.memoryCacheSize(4 * 1024 * 1024)
		.diskCache(new UnlimitedDiscCache(cacheDir))
		.diskCacheSize(100 * 1024 * 1024)
		.diskCacheFileCount(200)
		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.defaultDisplayImageOptions(imageOptions)
		.build();

		// imageLoader and any other holder of getPagerInstance() share this configured loader.
		imageLoader = PagerImageLoader.getPagerInstance();
		imageLoader.init(config);
	}
}
