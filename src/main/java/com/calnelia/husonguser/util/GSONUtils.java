/*
 * Wraps one shared Gson instance. The TypeToken overload keeps generic type details that a Class
 * cannot carry, and callers such as getUserInfo check for a null result.
 */
package com.calnelia.husonguser.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GSONUtils {

	private static Gson gson = new Gson();

	public static <T> T fromJson(String json, TypeToken<T> token) {
		return gson.fromJson(json, token.getType());
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
