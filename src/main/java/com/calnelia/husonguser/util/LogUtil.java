/*
 * Thin static wrappers that pass info and error messages on to android.util.Log.
 */
package com.calnelia.husonguser.util;

import android.util.Log;

public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
