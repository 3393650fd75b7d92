/*
 * Builds the image loader's display options for list thumbnails, full-size photos and rounded
 * avatars. Each public getter starts from the shared builder, which sets the placeholder and
 * caching, then adds its own scale type or displayer and builds a new options object.
 */
package com.calnelia.husonguser.util;

import android.graphics.Bitmap;

import com.calnelia.husonguser.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoadOptions {

	/** 列表中的小图 */
	public static DisplayImageOptions getManuOptions() {
		return builder(R.drawable.default_loading).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	/** 查看大图 */
	public static DisplayImageOptions getPhotoOptions() {
		return builder(R.drawable.default_loading).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/** 圆角头像 */
	public static DisplayImageOptions getHeaderOptions(int radius) {
		return builder(R.drawable.icon_user).displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	/**
	 * The one drawable is shown while loading, for an empty URI and after a failure. Results go to
	 * both the memory and disk caches, and RGB_565 decodes at two bytes per pixel with no alpha.
	 */
	private static DisplayImageOptions.Builder builder(int image) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(image)
				.showImageForEmptyUri(image)
				.showImageOnFail(image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
