// Stand-in for the Umeng social SDK's SocializeConfig: the share board's platforms and the SSO
// handlers (none unless one is set).
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private final List<String> platforms = new ArrayList<String>();
	private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();

	public void setPlatforms(String... names) {
		platforms.clear();
		platforms.addAll(Arrays.asList(names));
	}

	public List<String> getPlatforms() {
		return platforms;
	}

	public void setSsoHandler(int requestCode, UMSsoHandler handler) {
		ssoHandlers.put(requestCode, handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}
}
