/*
 * Hosts two tabs on the home screen, each running its own activity, with a radio group as the
 * visible tab switcher. The header shows the city passed in the "cityName" extra and an image that
 * opens the user info screen.
 */
package com.calnelia.husonguser.tabhost;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.activity.HuCircleActivity;
import com.calnelia.husonguser.activity.HuGoingActivity;
import com.calnelia.husonguser.activity.UserInfoActivity;

/**
 * 首页：呼圈、进行中两个标签，顶部显示城市和个人中心入口
 */
public class HuIndexTabActivity extends TabActivity implements OnCheckedChangeListener, View.OnClickListener {
	/**
	 * These tags link each radio button to its tab in onCheckedChanged.
	 */
	private static final String TAB_ORDERS = "hu_orders";
	private static final String TAB_DOING = "hu_doing";
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		((TextView) findViewById(R.id.location)).setText(getIntent().getStringExtra("cityName"));
		findViewById(R.id.userinfo_img).setOnClickListener(this);
		tabHost = getTabHost();
		// The first tab added is the one shown when the screen opens.
		tabHost.addTab(tabHost.newTabSpec(TAB_ORDERS).setIndicator(getString(R.string.hu_order_round))
				.setContent(new Intent(this, HuCircleActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_DOING).setIndicator(getString(R.string.hu_doing))
				.setContent(new Intent(this, HuGoingActivity.class)));
		((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the two tab buttons are ignored.
		switch (checkedId) {
		case R.id.hu_orders:
			tabHost.setCurrentTabByTag(TAB_ORDERS);
			break;
		case R.id.hu_doing:
			tabHost.setCurrentTabByTag(TAB_DOING);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.userinfo_img) {
			startActivity(new Intent(this, UserInfoActivity.class));
		}
	}
}
