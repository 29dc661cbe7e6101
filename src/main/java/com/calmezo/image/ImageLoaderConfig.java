/*
 * Sets up the global Universal Image Loader with memory and disk caching on by default, keeping
 * disk cache files in a directory under the app's root storage directory.
 */
package com.calmezo.image;

import android.content.Context;

import com.calmezo.utils.FileUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 图片加载器配置
 */
public class ImageLoaderConfig {

	/**
	 * @param cacheDir 图片缓存目录（相对于应用的存储目录）
	 */
	public static void initImageLoader(Context context, String cacheDir) {
		File dir = new File(FileUtils.getRootDir(context) + cacheDir);
		// mkdirs creates any missing parent directories; its result is not checked, so a directory
		// that already exists is fine.
		dir.mkdirs();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.diskCache(new UnlimitedDiskCache(dir)).build();
		ImageLoader.getInstance().init(config);
	}
}
