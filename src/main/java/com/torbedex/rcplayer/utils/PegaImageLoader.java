/*
 * Sets up the process-wide Universal Image Loader and loads thumbnails into views. The constructor
 * builds three display option sets that differ only in the placeholder drawable shown while
 * loading (image, audio, video). It then sets memory and disk caching under the app's cache folder
 * and initializes the singleton. setImage picks the option set from a FileBean type. The context
 * passed in must be the RCPlayer activity, since it is cast to that type.
 */
package com.torbedex.rcplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class PegaImageLoader {

    private ImageLoader imageLoader;
    /**
     * These are static, so each construction replaces the option sets seen by every instance.
     */
    private static DisplayImageOptions imageOptions;
    private static DisplayImageOptions musicOptions;
    private static DisplayImageOptions videoOptions;
    private ImageLoader imageLargeLoader;

    private RCPlayer mRCPlayer;

    private File cacheDir;

    public int TypeImage = 1;
    public int TypeMusic = 2;
    public int TypeVideo = 3;

    public PegaImageLoader(Context context) {
        mRCPlayer = (RCPlayer) context;

        // This relative path goes to StorageUtils, which resolves it to a cache directory for this
        // package.
        String cachePath = "Android/data/" + mRCPlayer.getPackageName() + "/ImageLoaderCache";

        cacheDir = StorageUtils.getOwnCacheDirectory(context, cachePath);

        // 2 MB of decoded bitmaps in memory and 50 MB on disk.
        int memoryCacheSize = 2 * 1024 * 1024;
        int diskCacheSize = 50 * 1024 * 1024;

        // IN_SAMPLE_POWER_OF_2 downsamples by factors of two, and RGB_565 stores two bytes per
        // pixel with no alpha. new Handler() binds to the current thread's Looper, so this
        // constructor must run on a thread that has one, such as the main thread.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_image_thumbnail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .handler(new Handler())
                .build();

        musicOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_audio_thumbnail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .handler(new Handler())
                .build();

        videoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_video_thumbnail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .handler(new Handler())
                .build();

        // Bitmaps held in memory are capped at 200 by 200, and only one size per image is kept.
        // Three loader threads run just below normal priority, and tasks run first in, first out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(200, 200)
                .diskCacheExtraOptions(200, 200, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .memoryCacheSize(memoryCacheSize)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(diskCacheSize)
                .diskCacheFileCount(300)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(imageOptions)
                .build();

        // getInstance returns one loader for the whole process, so every caller of getImageLoader
        // shares this configuration.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ImageLoader getLargeImageLoader() {
        return imageLargeLoader;
    }

    public void stopLoading() {
        // This check skips stop on a loader that was never initialized.
        if (imageLoader.isInited()) {
            imageLoader.stop();
        }
    }

    public void setImage(String url, ImageView iv, int type) {

        // Any other type value displays nothing and leaves the view as it was.
        switch (type) {
            case FileBean.TYPE_IMAGE:
                imageLoader.displayImage(url, iv, imageOptions);
                break;
            case FileBean.TYPE_MUSIC:
                imageLoader.displayImage(url, iv, musicOptions);
                break;
            case FileBean.TYPE_VIDEO:
                imageLoader.displayImage(url, iv, videoOptions);
                break;
        }

    }

}
