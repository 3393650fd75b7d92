/*
 * Lets a ViewPager nested in a scrolling parent keep horizontal drags. On touch down it blocks the
 * parent from intercepting, and once a move is more vertical than horizontal it gives interception
 * back.
 */
package com.calnelia.husonguser.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 嵌在列表里的ViewPager：横向拖动时不让父控件拦截 */
public class DecoratorViewPager extends ViewPager {
	private float downX, downY;

	public DecoratorViewPager(Context context) {
		super(context);
	}

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: 5 px sideways and 20 px down means 20 > 5, so the parent may take over.
			// Equal movement keeps the pager in charge.
			if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
