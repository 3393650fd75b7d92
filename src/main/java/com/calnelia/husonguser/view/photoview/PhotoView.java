/*
 * An ImageView whose code-created instances fit the image inside the view, centred.
 */
package com.calnelia.husonguser.view.photoview;

import android.content.Context;
import android.widget.ImageView;

/** 看大图用的ImageView，图片居中完整显示 */
public class PhotoView extends ImageView {
	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
