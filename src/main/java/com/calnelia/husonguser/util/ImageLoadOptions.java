package com.calnelia.husonguser.util;

import android.graphics.Bitmap;

import com.calnelia.husonguser.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoadOptions {

	/** 列表中的小图 */
	public static DisplayImageOptions getManuOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loading)
				.showImageForEmptyUri(R.drawable.default_loading)
				.showImageOnFail(R.drawable.default_loading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 查看大图 */
	public static DisplayImageOptions getPhotoOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loading)
				.showImageForEmptyUri(R.drawable.default_loading)
				.showImageOnFail(R.drawable.default_loading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 圆角头像 */
	public static DisplayImageOptions getHeaderOptions(int radius) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user)
				.showImageForEmptyUri(R.drawable.icon_user)
				.showImageOnFail(R.drawable.icon_user)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
	}
}
