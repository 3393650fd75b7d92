// Stand-in for the Umeng social SDK's SocializeConfig: the share board's platforms; no SSO handlers.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private final List<String> platforms = new ArrayList<String>();

	public void setPlatforms(String... names) {
		platforms.clear();
		platforms.addAll(Arrays.asList(names));
	}

	public List<String> getPlatforms() {
		return platforms;
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
