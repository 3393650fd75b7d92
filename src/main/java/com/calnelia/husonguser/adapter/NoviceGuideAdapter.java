/*
 * Pages a ViewPager through views built up front, one per data item, by a caller-supplied
 * ViewPagerChild factory. Both constructors build every page in init, and instantiateItem adds the
 * cached view to the pager and returns that view as the page key. Both destroyItem overrides do
 * nothing, so pages stay attached once added.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoviceGuideAdapter<T> extends PagerAdapter {
    private List<View> listViews;
    private ViewPagerChild<T> viewPagerChild;
    private List<T> picIds;
    /**
     * viewPagerChild is assigned first because init calls it to build each page.
     */
    public NoviceGuideAdapter(T[] picIds, Context context, ViewPagerChild<T> viewPagerChild) {
        this.viewPagerChild = viewPagerChild;
        init(Arrays.asList(picIds) ,context);
        this.picIds = Arrays.asList(picIds);
    }

    public NoviceGuideAdapter(List<T> picIds , Context context, ViewPagerChild<T> viewPagerChild) {
        this.viewPagerChild = viewPagerChild;
        init(picIds ,context);
        this.picIds = picIds;
    }

    private void init(List<T> picIds , Context context) {
        listViews = new ArrayList<>();
        for(int i = 0 ; i < picIds.size();i ++){
            listViews.add(viewPagerChild.createView(picIds.get(i),context));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position is reduced modulo the number of views, so with three views position 4 maps to
        // view 1; an empty list throws ArithmeticException here.
        int realIndex=position%listViews.size();
        // Any exception from addView, such as the view already having a parent, is swallowed and
        // the cached view is still returned.
        try {
            ((ViewPager) container).addView(listViews.get(realIndex), 0);
        }catch (Exception E){

        }
        return listViews.get(realIndex);
    }

    @Override
    public int getCount() {
        // Counts data items, which equals the number of views built in init.
        return picIds.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the page view itself as its key.
        return view==object;
    }

    /**
     * Empty, so views leaving the pager's range stay in the container.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {

    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    /**
     * Builds one page view for a data item; called once per item during construction.
     */
    public interface ViewPagerChild<T>{
        View createView(T data, Context context);
    }

}
