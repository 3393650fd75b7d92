/*
 * Sets up a HackyViewPager from an array and one indicator dot per page. showPoints is shared
 * within the package, and ViewPagerProduce uses it too. It clears the dot container, adds count
 * dots with the first one highlighted, and installs a page listener that moves the highlight.
 */
package com.calnelia.husonguser.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.ViewPagerAdapter;
import com.calnelia.husonguser.util.PixelUtil;
import com.calnelia.husonguser.view.photoview.HackyViewPager;

import java.util.Arrays;

/** 首次启动的引导页：ViewPager与指示点，不自动翻页 */
public class ViewPagerShowFirst<T> {

	public ViewPagerShowFirst(HackyViewPager viewPager, LinearLayout pointGroup, Context context, T[] data, ViewPagerAdapter.ViewPagerChild<T> child) {
		viewPager.setAdapter(new ViewPagerAdapter<T>(Arrays.asList(data), context, child));
		showPoints(viewPager, pointGroup, context, data.length);
	}

	/** 每页一个指示点，当前页高亮 */
	static void showPoints(ViewPager viewPager, LinearLayout pointGroup, Context context, int count) {
		final ImageView[] points = new ImageView[count];
		pointGroup.removeAllViews();
		for (int i = 0; i < points.length; i++) {
			points[i] = new ImageView(context);
			// Each dot is 6 dp square with 4 dp on each side. At density 2 that is 12 px plus 8 px
			// margins, a 28 px step.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PixelUtil.dp2px(6), PixelUtil.dp2px(6));
			params.leftMargin = PixelUtil.dp2px(4);
			params.rightMargin = PixelUtil.dp2px(4);
			points[i].setLayoutParams(params);
			points[i].setBackgroundResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
			pointGroup.addView(points[i]);
		}
		// setOnPageChangeListener replaces any earlier listener, so after a second call only the
		// newest dots follow the pages. A count of 0 adds no dots.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < points.length; i++) {
					points[i].setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
				}
			}
		});
	}
}
