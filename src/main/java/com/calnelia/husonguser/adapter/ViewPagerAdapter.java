/*
 * Builds every page view once in the constructor, calling the child factory for each data item,
 * then hands the same views to the pager. The page count stays fixed at the data size.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** 轮播/引导页适配器：每页的view由ViewPagerChild生成 */
public class ViewPagerAdapter<T> extends PagerAdapter {
	private List<View> listViews = new ArrayList<View>();

	public ViewPagerAdapter(List<T> data, Context context, ViewPagerChild<T> viewPagerChild) {
		// The data list is not read again after this loop; changes to it do not change the pages.
		for (int i = 0; i < data.size(); i++) {
			listViews.add(viewPagerChild.createView(data.get(i), context));
		}
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself, so they are matched by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		// Views are reused across calls; a view that is still attached is not added again, because
		// a view can have only one parent.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaching the view lets a later instantiateItem add the same view back.
		container.removeView((View) object);
	}

	public interface ViewPagerChild<T> {
		View createView(T data, Context context);
	}
}
