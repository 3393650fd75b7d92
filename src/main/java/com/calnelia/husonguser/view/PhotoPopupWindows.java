/*
 * Inflates a full-width bottom sheet with camera, album and cancel rows and shows it at the bottom
 * of parent within the constructor. Callers therefore attach the camera and album listeners to a
 * window that is already on screen. Cancel only dismisses. The other two rows dismiss first and
 * then pass the click to the caller's listener.
 */
package com.calnelia.husonguser.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calnelia.husonguser.R;

/** 底部弹出：拍照 / 从相册选择 / 取消 */
public class PhotoPopupWindows extends PopupWindow {
	private View layout_camera, layout_choose;

	public PhotoPopupWindows(Context context, View parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_showavator, null);
		layout_camera = view.findViewById(R.id.layout_camera);
		layout_choose = view.findViewById(R.id.layout_choose);
		view.findViewById(R.id.layout_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable with a non-null background lets a tap outside or
		// the back key dismiss the window. The transparent background means only the layout itself
		// is seen.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.AnimBottom);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setCameraOnclick(final View.OnClickListener listener) {
		layout_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick(v);
			}
		});
	}

	public void setChooseOnclick(final View.OnClickListener listener) {
		layout_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick(v);
			}
		});
	}
}
