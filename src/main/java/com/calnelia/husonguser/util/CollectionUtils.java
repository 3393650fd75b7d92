/*
 * Checks that a collection is neither null nor empty.
 */
package com.calnelia.husonguser.util;

import java.util.Collection;

public class CollectionUtils {

	public static boolean isNotEmpty(Collection<?> c) {
		return c != null && !c.isEmpty();
	}
}
