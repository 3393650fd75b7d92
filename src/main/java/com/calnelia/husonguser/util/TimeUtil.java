/*
 * Counts seconds since local midnight from the default Calendar, in the range 0 to 86399: 01:02:03
 * gives 3600 + 120 + 3 = 3723.
 */
package com.calnelia.husonguser.util;

import java.util.Calendar;

public class TimeUtil {

	/** 当天已过的秒数 */
	public static int getCurrentTimeSecond() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}
}
