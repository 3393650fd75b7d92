/*
 * Shows the user's profile screen. When logged in, it fetches fresh user data on create, caches it
 * in preferences and fills header, sex icon, name, phone, order count and tip; otherwise it shows
 * a default header and the login prompt. Taps route to other screens, most gated by isLogin() with
 * a login dialog as the fallback. Results from child screens are dispatched by result code to
 * refresh or reset the view, and any other result goes to the share SDK's SSO handler. A receiver
 * registered in onCreate and removed in onDestroy updates the unread news badge only while the
 * static isForeground flag is true.
 */
package com.calnelia.husonguser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.Message;
import com.calnelia.husonguser.bean.UserInfo;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.PixelUtil;
import com.calnelia.husonguser.view.ShowDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import org.apache.http.Header;

/**
 * 未登录：显示用户头像+立即登录框
 * 
 * 已登录：显示用户头像+用户名+性别+用户手机号+呼单数+小费
 */
public class UserInfoActivity extends BaseActivity {
	private static final String TAG = "UserInfoActivity";
	
	/**
	 * Share controller; onActivityResult uses its config to find the SSO handler for results this
	 * screen does not handle itself.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private MessageReceiver messageReceiver;

	private RelativeLayout userinfo_layout;
	private ImageView header_img, sex_img;
	private ImageView setting_img;
	private TextView login_now;
	private TextView username;
	private TextView user_phone;
	private TextView news_number_text;
	private TextView have_order, have_tip;
	/**
	 * Static so the receiver can check it. onResume sets it and onPause clears it, so broadcasts
	 * update the badge only while this screen is visible.
	 */
	public static boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);

		find();
		addOnClickListener(R.id.header_img, R.id.menu_img, R.id.login_now,
				R.id.balance_layout, R.id.bonus_layout, R.id.record_layout,
				R.id.share_layout, R.id.agents_layout, R.id.address_layout,
				R.id.news_layout, R.id.evaluation_layout);
		initTitle(getResources().getString(R.string.userinfo));
		initBack();
		// When logged in, the view is filled only when the refresh request returns; until then the
		// layout shows its default contents.
		if (isLogin()) {
			refreshUserInfo();
		} else {
			header_img.setBackgroundResource(R.drawable.bg_head);
			sex_img.setVisibility(View.GONE);
			userinfo_layout.setVisibility(View.GONE);
			login_now.setVisibility(View.VISIBLE);
		}
		registerBroadcast();
		configPlatforms();
		setShareContent();
	}

	private void find() {
		header_img = (ImageView) findViewById(R.id.header_img);
		setting_img = (ImageView) findViewById(R.id.menu_img);
		sex_img = (ImageView) findViewById(R.id.sex_img);

		setting_img.setVisibility(View.VISIBLE);
		userinfo_layout = (RelativeLayout) findViewById(R.id.userinfo_layout);
		login_now = (TextView) findViewById(R.id.login_now);
		username = (TextView) findViewById(R.id.username);
		user_phone = (TextView) findViewById(R.id.user_phone);
		news_number_text = (TextView) findViewById(R.id.news_number);

		have_order = (TextView) findViewById(R.id.have_order);
		have_tip = (TextView) findViewById(R.id.have_tip);
	}

	private void setText(UserInfo info) {
		ImageLoader.getInstance().displayImage(info.headerpath, header_img,
				ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(40)));
		// 0 and any unknown value both hide the icon; 1 and 2 pick the boy or girl drawable.
		switch (info.sex) {
		case 0:
			sex_img.setVisibility(View.GONE);
			break;
		case 1:
			sex_img.setBackgroundResource(R.drawable.icon_boy);
			sex_img.setVisibility(View.VISIBLE);
			break;
		case 2:
			sex_img.setBackgroundResource(R.drawable.icon_girl);
			sex_img.setVisibility(View.VISIBLE);
			break;
		default:
			sex_img.setVisibility(View.GONE);
			break;
		}
		username.setText(info.nickname);
		user_phone.setText(info.telephone);
		userinfo_layout.setVisibility(View.VISIBLE);
		login_now.setVisibility(View.GONE);
		// Appending "" turns the numbers into text, because an int passed to setText would be read
		// as a string resource id.
		have_order.setText(info.order_count + "");
		have_tip.setText(info.user_tip + "");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.address_layout:
			if (isLogin()) {
				intent.setClass(mContext, AddressListActivity.class);
				startActivity(intent);
			} else {
				ShowDialog.loginDialog(mContext);
			}
			break;
		case R.id.header_img:
			// Opened for a result so that UpdateUserInfoActivity's 1004 reaches onActivityResult.
			// When logged out, a tap on the header does nothing and shows no login dialog.
			if (isLogin()) {
				intent.setClass(mContext, UpdateUserInfoActivity.class);
				startActivityForResult(intent, 1004);
			}
			break;
		case R.id.menu_img:
			intent.setClass(mContext, SettingActivity.class);
			// Settings and login are not gated by isLogin(), and both come back through
			// onActivityResult.
			startActivityForResult(intent, 1003);
			break;
		case R.id.login_now:
			intent.setClass(mContext, LoginActivity.class);
			startActivityForResult(intent, 1002);
			break;
		case R.id.balance_layout:
			if (isLogin()) {
				intent.setClass(mContext, HuBalanceActivity.class);
				startActivity(intent);
			} else {
				ShowDialog.loginDialog(mContext);
			}
			break;
		case R.id.bonus_layout:
			if (isLogin()) {
				intent.setClass(mContext, HuBonusListActivity.class);
				startActivity(intent);
			} else {
				ShowDialog.loginDialog(mContext);
			}
			break;
		case R.id.record_layout:
			if (isLogin()) {
				intent.setClass(mContext, HuRecordListActivity.class);
				startActivity(intent);
			} else {
				ShowDialog.loginDialog(mContext);
			}
			break;
		case R.id.agents_layout:
			if (isLogin()) {
				intent.setClass(mContext, CollectAgentsListActivity.class);
				startActivity(intent);
			} else {
				ShowDialog.loginDialog(mContext);
			}
			break;
		case R.id.evaluation_layout:
			if (isLogin()) {
				intent.setClass(mContext, EvaluationListActivity.class);
				startActivity(intent);
			} else {
				ShowDialog.loginDialog(mContext);
			}
			break;
		case R.id.news_layout:
			if (isLogin()) {
				intent.setClass(mContext, HuNewsActivity.class);
				startActivity(intent);
			} else {
				ShowDialog.loginDialog(mContext);
			}
			break;
		case R.id.share_layout:
			// Sharing needs no login.
			addCustomPlatforms();
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("userid", getUserInfo().userid);
		HttpUtil.post("http://api.courier.example/produce.client/user/refresh.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						LogUtil.i(TAG, data);
						TypeToken<Message<UserInfo>> token = new TypeToken<Message<UserInfo>>() {};
						Message<UserInfo> dataPackage = GSONUtils.fromJson(
								data, token);
						// Same success rule as the update screen: "1000" stores the returned user
						// as JSON under "user" in the "HuSong" preferences and redraws from it.
						// Any other code toasts the server message, and the view keeps what it
						// had.
						if (dataPackage.error.error_code.equals("1000")) {
							user = dataPackage.object;
							SharedPreferences.Editor editor = getSharedPreferences("HuSong",
									Context.MODE_PRIVATE).edit();
							editor.putString("user",
									GSONUtils.toJson(user));
							editor.commit();
							setText(dataPackage.object);
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.error.error);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://api.courier.example/produce.client/user/refresh.htm", throwable);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch keys on resultCode, not requestCode, so any child that finishes with 1002,
		// 1003 or 1004 triggers these branches. 1002 re-fetches the profile; 1003 shows the header
		// from getUserInfo(), hides the info and sex icon and brings back the login prompt; 1004
		// shows the header at once, then re-fetches.
		switch (resultCode) {
		case 1002:
			refreshUserInfo();
			break;
		case 1003:
			ImageLoader.getInstance().displayImage(getUserInfo().headerpath, header_img,
					ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(40)));
			userinfo_layout.setVisibility(View.GONE);
			sex_img.setVisibility(View.GONE);
			login_now.setVisibility(View.VISIBLE);
			break;
		case 1004:
			ImageLoader.getInstance().displayImage(getUserInfo().headerpath, header_img,
					ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(40)));
			refreshUserInfo();
			break;
		default:
			// SSO handlers are registered by request code
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
			if(ssoHandler != null){
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			break;
		}
	}
	
	private void registerBroadcast() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordered broadcasts. Both actions are registered, but only the
		// message action is handled below.
		filter.setPriority(1000);
		filter.addAction("com.calnelia.husong.RECEIVE_RMESSAGE");
		filter.addAction("com.calnelia.husong.RECEIVER_CITY_CHANGE_ACTION");
		this.registerReceiver(messageReceiver, filter);
	}

	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String broadcastType = intent.getAction();
			// The city-change action reaches this receiver but has no branch, so it is ignored.
			if ("com.calnelia.husong.RECEIVE_RMESSAGE".equals(broadcastType)) {
				if (isForeground) {
					if (getNewsNumber() > 0 && isLogin()) {
						news_number_text.setText(getNewsNumber()+"");
						news_number_text.setVisibility(View.VISIBLE);
					} else {
						news_number_text.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		isForeground = true;
		// The badge is recomputed on each resume because broadcasts that arrived while paused were
		// skipped by the receiver.
		if (getNewsNumber() > 0 && isLogin()) {
			news_number_text.setText(getNewsNumber()+"");
			news_number_text.setVisibility(View.VISIBLE);
		} else {
			news_number_text.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcast() in onCreate; without it the receiver would outlive the
		// destroyed activity.
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
}
