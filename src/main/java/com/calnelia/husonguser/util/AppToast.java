/*
 * Shows short or long toasts for a context and message.
 */
package com.calnelia.husonguser.util;

import android.content.Context;
import android.widget.Toast;

public class AppToast {

	public static void toastShortMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void toastLongMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
