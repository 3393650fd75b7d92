/*
 * Shows a full-screen, swipeable gallery of Photo items passed in the intent, starting at the "ID"
 * index. A counter such as "3/7" follows the selected page. The adapter creates an empty PhotoView
 * per page and loads its image only when the page becomes primary, and tapping any photo closes
 * the screen.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.Photo;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.view.ImageLoadingProgressListener;
import com.calnelia.husonguser.view.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoActivity extends BaseActivity {

	private int id;
	private TextView count;
	private int allCount;
	/**
	 * Starts at -1 so the first primary page always differs and gets its image loaded.
	 */
	public int curPosition = -1;
	private ViewPager pager;
	private MyPageAdapter adapter;
	/**
	 * Items are cast to Photo when displayed, so every element must be a Photo.
	 */
	private Object[] Photos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo);
		count = (TextView) findViewById(R.id.count);

		Intent intent = getIntent();
		id = intent.getIntExtra("ID", 0);
		Photos = (Object[]) intent.getSerializableExtra("Photos");

		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		allCount = Photos.length;
		adapter = new MyPageAdapter(Photos);
		pager.setAdapter(adapter);
		// The counter is set here too, because the page listener does not report the starting
		// page.
		pager.setCurrentItem(id);
		count.setText(String.valueOf(id + 1) + "/" + allCount);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {
			count.setText(String.valueOf(position + 1) + "/" + allCount);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	};

	class MyPageAdapter extends PagerAdapter {
		private Object[] Photos;

		public MyPageAdapter(Object[] Photos) {
			this.Photos = Photos;
		}

		public void setListViews(Object[] Photos) {
			this.Photos = Photos;
		}

		@Override
		public int getCount() {
			return Photos == null ? 0 : Photos.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// setPrimaryItem is called repeatedly for the same page; the position check keeps it
			// to one load per change.
			if (curPosition != position) {
				PhotoView photoView = (PhotoView) object;
				curPosition = position;

				Photo photo = (Photo) Photos[position];
				// A full path loads with a progress dialog, and only when the view has no image
				// yet. Otherwise the small path is loaded.
				if (photo.Path != null) {
					if (photoView.getDrawable() == null) {
						ImageLoader.getInstance().displayImage(photo.Path,
								photoView,
								ImageLoadOptions.getPhotoOptions(), null,
								new ImageLoadingProgressListener(progressDialog));
					}
				} else {
					ImageLoader.getInstance().displayImage(photo.SmallPath,
							photoView, ImageLoadOptions.getPhotoOptions());
				}
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.finish();
				}
			});
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
