/*
 * Null-or-empty checks. Whitespace-only text such as "  " counts as empty for isEmptyAll but not
 * for isEmpty.
 */
package com.calnelia.husonguser.util;

public class StringUtils {

	/** null 或只含空白 */
	public static boolean isEmptyAll(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
