/*
 * Shows the download percentage in the given ProgressDialog, opening it on the first partial
 * update and dismissing it once current reaches total.
 */
package com.calnelia.husonguser.view;

import android.app.ProgressDialog;
import android.view.View;

/** 大图加载进度：在进度框上显示百分比，加载完关闭 */
public class ImageLoadingProgressListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
	private ProgressDialog dialog;

	public ImageLoadingProgressListener(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		// An unknown total (0 or less) is ignored, which also avoids dividing by zero.
		if (total <= 0) {
			return;
		}
		if (current >= total) {
			dialog.dismiss();
			return;
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// Integer percent: 512 of 2048 gives 25.
		dialog.setProgress(current * 100 / total);
	}
}
