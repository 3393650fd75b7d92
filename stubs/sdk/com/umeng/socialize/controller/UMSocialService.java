// Stand-in for the Umeng social SDK's share service: takes the share (content and platform) and
// reports back to the listener on the main thread with status 200.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	/** the last share taken */
	public String sharedContent;
	public String sharedPlatform;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void openShare(Activity activity, final String platform, final SnsPostListener listener) {
		listener.onStart();
		sharedContent = shareContent;
		sharedPlatform = platform;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 200);
			}
		});
	}
}
