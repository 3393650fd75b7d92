package com.calnelia.husonguser.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.ViewPagerAdapter;
import com.calnelia.husonguser.util.PixelUtil;

import java.util.List;

/** 广告轮播：填充ViewPager与指示点，每隔seconds秒翻到下一页 */
public class ViewPagerProduce<T> {
	private DecoratorViewPager viewPager;
	private ImageView[] points;
	private Handler handler = new Handler();
	private int delay;
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			// 同一个ViewPager被重新填充后，旧的轮播停止
			if (viewPager.getTag() != ViewPagerProduce.this || points.length < 2) {
				return;
			}
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % points.length);
			handler.postDelayed(this, delay);
		}
	};

	public ViewPagerProduce(DecoratorViewPager viewPager, LinearLayout pointGroup, Context context, List<T> data, int seconds, ViewPagerAdapter.ViewPagerChild<T> child) {
		this.viewPager = viewPager;
		this.delay = seconds * 1000;
		viewPager.setTag(this);
		viewPager.setAdapter(new ViewPagerAdapter<T>(data, context, child));
		points = new ImageView[data.size()];
		pointGroup.removeAllViews();
		for (int i = 0; i < points.length; i++) {
			points[i] = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PixelUtil.dp2px(6), PixelUtil.dp2px(6));
			params.leftMargin = PixelUtil.dp2px(4);
			params.rightMargin = PixelUtil.dp2px(4);
			points[i].setLayoutParams(params);
			points[i].setBackgroundResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
			pointGroup.addView(points[i]);
		}
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < points.length; i++) {
					points[i].setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
				}
			}
		});
		viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				start();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacks(next);
			}
		});
		if (viewPager.getWindowToken() != null) {
			start();
		}
	}

	private void start() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, delay);
	}
}
