/*
 * Shows full-width confirm prompts. One asks the user to log in and opens LoginActivity for a
 * result; the other confirms a phone number and starts a direct call. promptDialog builds and
 * shows the shared dialog, sets its title and wires cancel. Each public method then wires confirm,
 * which closes the dialog before starting the activity. The context must be an Activity, since it
 * is cast to one.
 */
package com.calnelia.husonguser.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.activity.LoginActivity;

/** 公共提示框：去登录、拨打电话 */
public class ShowDialog {

	public static void loginDialog(final Context context) {
		final Dialog dialog = promptDialog(context, "您还未登录，是否立即登录？");
		dialog.getWindow().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 1002);
			}
		});
	}

	public static void phoneDialog(final Context context, final String phone) {
		final Dialog dialog = promptDialog(context, "是否拨打电话：" + phone);
		dialog.getWindow().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// ACTION_CALL places the call at once instead of opening the dialer, and needs the
				// call-phone permission.
				context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
			}
		});
	}

	private static Dialog promptDialog(Context context, String title) {
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyleTheme);
		dialog.setContentView(R.layout.prompt);
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The window attributes are changed after show(), stretching the dialog to the full
		// display width.
		lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(lp);
		Window window = dialog.getWindow();
		((TextView) window.findViewById(R.id.prompt_title)).setText(title);
		((Button) window.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return dialog;
	}
}
