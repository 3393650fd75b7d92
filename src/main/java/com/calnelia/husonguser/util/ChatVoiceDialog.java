/*
 * Shows the hold-to-talk prompt as a themed dialog with an image and a line of text.
 */
package com.calnelia.husonguser.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelia.husonguser.R;

/**
 * 按住说话时显示的提示框
 */
public class ChatVoiceDialog extends Dialog {

	private ImageView img;
	private TextView tv;

	public ChatVoiceDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.chat_voice_dialog);
		img = (ImageView) findViewById(R.id.chat_voice_dlg_img);
		tv = (TextView) findViewById(R.id.chat_voice_dlg_tv);
	}

	/** type 1: 录音提示框 */
	public static ChatVoiceDialog getDialogInstance(Context context, int type) {
		// Always built with MyDialogStyleTheme; a touch outside the dialog does not close it.
		ChatVoiceDialog dlg = new ChatVoiceDialog(context, R.style.MyDialogStyleTheme);
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}

	public void setMessage(String msg) {
		tv.setText(msg);
	}

	/** 1: 松开取消, 2: 录音中 */
	public void setImage(int type) {
		// 1 shows the release-to-cancel image; any other value shows the recording image.
		if (type == 1) {
			img.setImageResource(R.drawable.voice_img_cancel);
		} else {
			img.setImageResource(R.drawable.voice_img_backg);
		}
	}
}
