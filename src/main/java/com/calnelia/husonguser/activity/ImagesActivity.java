/*
 * Displays a list of image addresses full screen in a swipeable pager. It opens at the index given
 * by the "ID" extra and keeps an "n/total" counter in step with the current page. MyPageAdapter
 * creates an empty PhotoView for each page, and setPrimaryItem loads the image only when that page
 * becomes the current one. The curPosition field is shared between the activity and the adapter so
 * a page is not handled twice. Tapping any photo closes the activity.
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
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.view.ImageLoadingProgressListener;
import com.calnelia.husonguser.view.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImagesActivity extends BaseActivity {
	private ViewPager pager;
	private int id;
	private TextView count;
	private List<String> Photos;
	private MyPageAdapter adapter;
	private int allCount;
	/**
	 * Starts at -1 so that the first setPrimaryItem call always counts as a new page.
	 */
	public int curPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		count = (TextView) findViewById(R.id.count);
		Intent intent = getIntent();
		id = intent.getIntExtra("ID", 0);
		// The "Photos" extra must be present, because allCount reads its size straight away.
		Photos = (List<String>) intent.getSerializableExtra("Photos");

		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		allCount = Photos.size();
		adapter = new MyPageAdapter(Photos);
		pager.setAdapter(adapter);
		pager.setCurrentItem(id);
		// The counter is 1-based: an ID of 2 with 5 photos shows "3/5".
		count.setText((id + 1) + "/" + allCount);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			count.setText((position + 1) + "/" + allCount);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	class MyPageAdapter extends PagerAdapter {

		private List<String> Photos;

		public MyPageAdapter(List<String> Photos) {
			this.Photos = Photos;
		}

		public void setListViews(List<String> Photos) {
			this.Photos = Photos;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return Photos == null ? 0 : Photos.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages that fall outside the pager's kept range are removed from the container.
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages start empty; the image is loaded later in setPrimaryItem.
			PhotoView iv = new PhotoView(container.getContext());
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping any photo closes the whole gallery.
					mContext.finish();
				}
			});
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		/**
		 * Loads the image of the page that becomes current, if it is not loaded yet.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// The pager calls setPrimaryItem repeatedly, so work is done only when the current
			// page actually changes.
			if (curPosition != position) {
				PhotoView imageView = (PhotoView) object;
				curPosition = position;
				String imgs = Photos.get(position);
				if (null != imgs) {
					// A page the pager still holds keeps its drawable, so swiping back to it does
					// not load the image again.
					if (imageView.getDrawable() == null) {
						ImageLoader.getInstance().displayImage(imgs,
								imageView, ImageLoadOptions.getPhotoOptions(),
								null,
								new ImageLoadingProgressListener(
										progressDialog));
					}
				} else {
					ImageLoader.getInstance().displayImage(imgs, imageView,
							ImageLoadOptions.getPhotoOptions());
				}
			}
		}

	}

}
