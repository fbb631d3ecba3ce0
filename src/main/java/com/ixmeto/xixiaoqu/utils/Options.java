package com.ixmeto.xixiaoqu.utils;

import android.graphics.Bitmap;

import com.ixmeto.xixiaoqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display settings for ImageLoader. All of them cache in memory and on disk, so a loaded image is
 * not fetched again.
 */
public class Options {

	/**
	 * For group icons and activity images in lists and headers.
	 */
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.utils_image_placeholder)
				.showImageForEmptyUri(R.drawable.utils_image_placeholder)
				.showImageOnFail(R.drawable.utils_image_placeholder)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * For user avatars.
	 */
	public static DisplayImageOptions getUserOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.utils_avatar_placeholder)
				.showImageForEmptyUri(R.drawable.utils_avatar_placeholder)
				.showImageOnFail(R.drawable.utils_avatar_placeholder)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * For activity thumbnails in the activity list. The old image is cleared first, so a recycled
	 * row never shows another activity's picture while loading.
	 */
	public static DisplayImageOptions getListactOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.utils_image_placeholder)
				.showImageForEmptyUri(R.drawable.utils_image_placeholder)
				.showImageOnFail(R.drawable.utils_image_placeholder)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
