/*
 * Shows three full-screen guide images in a swipeable pager. Each page is built by the callback
 * passed to NoviceGuideAdapter, and a tap on a page closes the screen only when that page shows
 * the last image.
 */
package com.calnelia.husonguser.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.NoviceGuideAdapter;

/** 新手指引，点最后一页返回 */
public class NoviceGuideActivity extends BaseActivity {
	/**
	 * The order here is the page order; the last entry is also the image whose tap ends the guide.
	 */
	private Integer[] list = { R.drawable.icon_show1, R.drawable.icon_show2, R.drawable.icon_show3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novice_guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new NoviceGuideAdapter<Integer>(list, mContext, new NoviceGuideAdapter.ViewPagerChild<Integer>() {
			@Override
			public View createView(final Integer info, Context context) {
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				imageView.setBackgroundResource(info);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// info is unboxed and compared by value with the resource id, so only the
						// page showing icon_show3 closes the guide.
						if (info == R.drawable.icon_show3) {
							finish();
						}
					}
				});
				return imageView;
			}
		}));
	}
}
