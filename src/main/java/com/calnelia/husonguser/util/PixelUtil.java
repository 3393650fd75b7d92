/*
 * Converts dp to whole pixels by the system density, rounding half up: 3 dp at density 1.5 gives
 * 4.5 + 0.5, so 5 px.
 */
package com.calnelia.husonguser.util;

import android.content.res.Resources;

public class PixelUtil {

	public static int dp2px(float dp) {
		float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
