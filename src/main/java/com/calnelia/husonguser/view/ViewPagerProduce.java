/*
 * Fills a DecoratorViewPager with pages and indicator dots and advances it every few seconds while
 * it is attached to a window. The pager's tag names the owning instance. A newer instance on the
 * same pager replaces the tag, so the older runnable sees the mismatch and stops posting itself.
 * Attach and detach events start and cancel the loop.
 */
package com.calnelia.husonguser.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.calnelia.husonguser.adapter.ViewPagerAdapter;

import java.util.List;

/** 广告轮播：填充ViewPager与指示点，每隔seconds秒翻到下一页 */
public class ViewPagerProduce<T> {
	private DecoratorViewPager viewPager;
	private int count;
	/**
	 * new Handler() binds to the constructing thread's Looper, so that thread must have one.
	 */
	private Handler handler = new Handler();
	private int delay;
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			// 同一个ViewPager被重新填充后，旧的轮播停止
			if (viewPager.getTag() != ViewPagerProduce.this || count < 2) {
				return;
			}
			// Wraps to the first page: with 3 pages, page 2 moves to (2 + 1) % 3 = 0.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			handler.postDelayed(this, delay);
		}
	};

	public ViewPagerProduce(DecoratorViewPager viewPager, LinearLayout pointGroup, Context context, List<T> data, int seconds, ViewPagerAdapter.ViewPagerChild<T> child) {
		this.viewPager = viewPager;
		// For example, 3 seconds becomes 3000 ms.
		this.delay = seconds * 1000;
		viewPager.setTag(this);
		viewPager.setAdapter(new ViewPagerAdapter<T>(data, context, child));
		count = data.size();
		ViewPagerShowFirst.showPoints(viewPager, pointGroup, context, count);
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
		// A pager that is already attached gets no attach callback, so the loop starts here.
		// start() removes any pending post first, so two loops never run.
		if (viewPager.getWindowToken() != null) {
			start();
		}
	}

	private void start() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, delay);
	}
}
