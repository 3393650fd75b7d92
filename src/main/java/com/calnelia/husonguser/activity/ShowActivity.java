/*
 * Displays three fixed images in a swipeable pager with a row of indicator dots, passing the
 * drawable ids and a view factory to ViewPagerShowFirst. Each page is a full-size ImageView whose
 * background is its drawable id. Only a tap on the third image opens HuIndexTabActivity, passing
 * along cityName, and closes this screen.
 */
package com.calnelia.husonguser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.ViewPagerAdapter;
import com.calnelia.husonguser.tabhost.HuIndexTabActivity;
import com.calnelia.husonguser.view.ViewPagerShowFirst;
import com.calnelia.husonguser.view.photoview.HackyViewPager;

/**启动截止后广告界面*/
public class ShowActivity extends BaseActivity{
	/**
	 * The array order sets the page order, and the last image is the one whose tap leaves the
	 * screen.
	 */
	private Integer[] list={R.drawable.icon_show1,R.drawable.icon_show2,R.drawable.icon_show3};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show);
		initload();
	}

	private void initload() {
		HackyViewPager viewPager=(HackyViewPager)findViewById(R.id.view_pager);
		LinearLayout pointGroup=(LinearLayout)findViewById(R.id.pointGroup);
		new ViewPagerShowFirst<Integer>(viewPager,pointGroup,mContext,list,new ViewPagerAdapter.ViewPagerChild<Integer>() {
			@Override
			public View createView(final Integer info,Context context) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams viewPagerImageViewParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(viewPagerImageViewParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setBackgroundResource(info);
				imageView.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// The boxed id is unboxed for this comparison, so it compares values, not
						// objects.
						if(info==R.drawable.icon_show3){
							Intent intent=new Intent(mContext,HuIndexTabActivity.class);
							intent.putExtra("cityName", cityName);
							startActivity(intent);
							mContext.finish();
						}
					}
				});
				return imageView;
			}
		});
	}
}
