/*
 * Stand-in for the FastDevelop library's image loader (com.kwapp.net.fastdevelop), which no
 * registry serves: hands on to Universal Image Loader.
 */
package com.kwapp.net.fastdevelop.imagecache;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

public class FDImageLoader {

	private static FDImageLoader instance;
	private final Context context;
	private boolean bitmapShow = true;
	private String imageSubDir = "";
	private int upperLimitPix = 1000;

	private FDImageLoader(Context context) {
		this.context = context;
	}

	public static synchronized FDImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new FDImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Whether displayImage shows pictures at all.
	 */
	public void setBitmapShow(boolean bitmapShow) {
		this.bitmapShow = bitmapShow;
	}

	/**
	 * The folder in external storage where downloaded pictures are kept.
	 */
	public void setImageSubDirInSDCard(String imageSubDir) {
		this.imageSubDir = imageSubDir;
	}

	public void setImageUpperLimitPix(int upperLimitPix) {
		this.upperLimitPix = upperLimitPix;
	}

	/**
	 * Fetches the picture, or reads the kept copy, off the main thread and sets it on the view.
	 */
	public void displayImage(String url, ImageView imageView) {
		if (!bitmapShow) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			File dir = new File(Environment.getExternalStorageDirectory(), imageSubDir);
			loader.init(new ImageLoaderConfiguration.Builder(context)
					.diskCache(new UnlimitedDiskCache(dir))
					.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisk(true).build())
					.build());
		}
		loader.displayImage(url, imageView, new ImageSize(upperLimitPix, upperLimitPix));
	}
}
