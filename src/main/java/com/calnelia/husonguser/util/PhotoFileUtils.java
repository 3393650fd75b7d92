/*
 * Checks for, creates, writes and deletes files under a fixed photo folder on external storage.
 * SDPATH is built once when the class loads and ends with a slash, so the name-based methods
 * append a relative name to it.
 */
package com.calnelia.husonguser.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.os.Environment;

public class PhotoFileUtils {

	public static String SDPATH = Environment.getExternalStorageDirectory() + "/HuSongUser/photo/";

	public static boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	public static File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	/** 保存为 SDPATH + picName + "_new.JPEG" */
	public static void saveBitmap(Bitmap bm, String picName) throws IOException {
		// For the name "abc" the file is SDPATH + "abc_new.JPEG", written at quality 90. The
		// finally block closes the stream even when compress or flush throws.
		File f = new File(SDPATH, picName + "_new.JPEG");
		FileOutputStream out = new FileOutputStream(f);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	public static void deleteDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		// Deletion is depth first: children, then the directory itself. For a plain file path
		// listFiles returns null, so only the last delete runs and removes the file.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}
}
