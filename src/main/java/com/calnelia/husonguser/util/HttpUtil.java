/*
 * Sends every POST through one shared async client. Before each post it applies a proxy taken from
 * the JVM properties http.proxyHost and http.proxyPort. It also hashes a password to a lowercase
 * hex MD5 string.
 */
package com.calnelia.husonguser.util;

import java.security.MessageDigest;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	private static void setProxy() {
		String host = System.getProperty("http.proxyHost");
		if (host != null && host.length() > 0) {
			// The port defaults to 80 when it is unset; a non-numeric value throws
			// NumberFormatException.
			client.setProxy(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
			// 代理无需认证；该拦截器从所有请求共用的上下文读取连接，并发请求时会读到别的请求已释放的连接
			((DefaultHttpClient) client.getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		}
	}

	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		// The proxy is checked on every call, so one set after startup is still picked up.
		setProxy();
		client.post(url, params, handler);
	}

	public static void post(String url, ResponseHandlerInterface handler) {
		setProxy();
		client.post(url, handler);
	}

	/** 密码的MD5值（十六进制） */
	public static String getDigestPassWord(String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking gives a value from 0 to 255, so a byte of -1 prints as "ff"; the 16
				// digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
