/*
 * Scales an image file down and saves it as a JPEG.
 */
package com.calnelia.husonguser.util;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	private static final int MAX_SIZE = 800;

	/** 把 srcPath 的图片缩小后以JPEG写到 dstPath */
	public static void getPicThumbnail(String srcPath, String dstPath) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the width and height, without loading pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int size = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// The sample size doubles while the halved side is still at least 800: a 3000x2000 image
		// gives 1500 ≥ 800, so sample 2, then 750 < 800, so it stops at 2 and decodes at about
		// 1500x1000.
		while (size / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		// A file that cannot be decoded gives a null bitmap and is reported as an IOException.
		if (bitmap == null) {
			throw new IOException("cannot decode " + srcPath);
		}
		FileOutputStream out = new FileOutputStream(dstPath);
		try {
			// Compressed at JPEG quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} finally {
			// The stream is closed and the bitmap freed even if compressing throws.
			out.close();
			bitmap.recycle();
		}
	}
}
