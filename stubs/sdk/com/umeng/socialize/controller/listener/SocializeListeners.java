// Stand-in for the Umeng social SDK's listener holder: only the share listener.
package com.umeng.socialize.controller.listener;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		void onComplete(String platform, int status);
	}
}
