/*
 * Handles push broadcasts. For a received message or notification it increments "news_number" in
 * the "HuSong" preferences, the same count BaseActivity.getNewsNumber reads, then sends an app
 * broadcast so open screens can refresh. Other actions are ignored.
 */
package com.calnelia.husonguser.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

/** 极光推送：收到消息或通知，未读消息数加1并通知界面 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			SharedPreferences prefs = context.getSharedPreferences("HuSong", Context.MODE_PRIVATE);
			// Read, add one, write back with a synchronous commit: a stored 3 becomes 4, and a
			// missing value becomes 1.
			prefs.edit().putInt("news_number", prefs.getInt("news_number", 0) + 1).commit();
			context.sendBroadcast(new Intent("com.calnelia.husong.RECEIVE_RMESSAGE"));
		}
	}
}
