/*
 * Serves as the base for the app's screens. onCreate sets up the image loader once per process, an
 * inflater, a spinner dialog, a horizontal progress dialog and a location client. Subclasses must
 * call setContentView before using the title, back and click helpers, because those look up views
 * in the current layout. Login state, device number, stored user and unread count are read from
 * the "HuSong" preferences file, which MyReceiver also writes. addCustomPlatforms builds a share
 * sheet at the bottom of the screen from the share service's platform list.
 */
package com.calnelia.husonguser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.UserInfo;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 所有界面的基类：标题栏、登录用户、设备号、定位、分享
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * These static location fields are shared by every screen in the process; nothing in this
	 * class assigns them.
	 */
	public static String cityName;
	public static double latitude;
	public static double longitude;
	public static String location_address;

	/**
	 * Set in a field initializer so subclasses and anonymous listeners can pass the activity as a
	 * Context directly.
	 */
	protected BaseActivity mContext = this;
	protected LayoutInflater mInflater;
	/**
	 * Public because adapters such as SelectAgentsListAdapter show and dismiss it around their own
	 * requests.
	 */
	public ProgressDialog dialog;
	protected ProgressDialog progressDialog;
	protected UserInfo user;
	protected String devicenumber;
	protected LocationClient mLocationClient;
	protected UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/** 订单状态1~9 */
	public String[] status_array = { "待抢单", "待选择", "已选定", "进行中", "办理中", "待确认", "待付款", "待评价", "已完成" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is a process-wide singleton; the guard stops a second screen from
		// initializing it again.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		mInflater = LayoutInflater.from(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("请稍候...");
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mLocationClient = new LocationClient(getApplicationContext());
	}

	/**
	 * Each id must exist in the current layout, otherwise findViewById returns null and the call
	 * throws; clicks then arrive in onClick, which subclasses override.
	 */
	protected void addOnClickListener(int... viewIds) {
		for (int id : viewIds) {
			findViewById(id).setOnClickListener(this);
		}
	}

	protected void initTitle(String title) {
		((TextView) findViewById(R.id.title_text)).setText(title);
	}

	/**
	 * Needs back_img in the current layout; the image is forced visible, and tapping it finishes
	 * the screen.
	 */
	protected void initBack() {
		ImageView back = (ImageView) findViewById(R.id.back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void hideSoftInputView() {
		// With no focused view there is no window token to pass, so nothing is done.
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private SharedPreferences getPreferences() {
		return getSharedPreferences("HuSong", MODE_PRIVATE);
	}

	public String getCode() {
		return getPreferences().getString("devicenumber", "");
	}

	/**
	 * Returns an empty UserInfo, never null, both when nothing is stored and when the stored JSON
	 * parses to null, so callers can read fields such as userid without a check.
	 */
	public UserInfo getUserInfo() {
		String json = getPreferences().getString("user", null);
		if (json == null) {
			return new UserInfo();
		}
		UserInfo info = GSONUtils.fromJson(json, new TypeToken<UserInfo>() {
		});
		return info == null ? new UserInfo() : info;
	}

	public boolean isLogin() {
		return getPreferences().getBoolean("is_login", false);
	}

	/**
	 * Defaults to true, so a fresh install counts as a first run until "isfirstin" is stored as
	 * false.
	 */
	protected boolean isFirstIn() {
		return getPreferences().getBoolean("isfirstin", true);
	}

	/**
	 * MyReceiver increments this counter for each pushed message or notification.
	 */
	protected int getNewsNumber() {
		return getPreferences().getInt("news_number", 0);
	}

	/**
	 * Falls back to an empty string if the package lookup throws.
	 */
	public String getVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	protected void configPlatforms() {
		mController.getConfig().setPlatforms("微信", "朋友圈", "QQ", "新浪微博");
	}

	protected void setShareContent() {
		mController.setShareContent("推荐一个跑腿好帮手：代办、代购、代送，动动手指一呼即到，快来下载吧！http://www.app.example/");
	}

	/** 分享面板：微信、朋友圈、QQ、新浪微博 */
	protected void addCustomPlatforms() {
		// The platform list and share text are filled in only when missing, so a subclass that
		// sets its own beforehand keeps them.
		if (mController.getConfig().getPlatforms().isEmpty()) {
			configPlatforms();
		}
		if (mController.getShareContent() == null) {
			setShareContent();
		}
		final Dialog board = new Dialog(mContext, R.style.MyDialogStyleTheme);
		board.setContentView(R.layout.custom_board);
		// rows and icons are parallel arrays matched to the platform list by index: row i gets
		// icons[i] and the name platforms.get(i), so the platform list needs at least four
		// entries, as configPlatforms provides.
		int[] rows = { R.id.wechat, R.id.wechat_circle, R.id.qq, R.id.sina };
		int[] icons = { R.drawable.umeng_socialize_wechat, R.drawable.umeng_socialize_wxcircle,
				R.drawable.umeng_socialize_qq_on, R.drawable.umeng_socialize_sina_on };
		List<String> platforms = mController.getConfig().getPlatforms();
		for (int i = 0; i < rows.length; i++) {
			// Copied into a final local so each row's listener captures its own platform name.
			final String platform = platforms.get(i);
			View row = board.findViewById(rows[i]);
			((ImageView) row.findViewById(R.id.platform_icon)).setImageResource(icons[i]);
			((TextView) row.findViewById(R.id.platform_name)).setText(platform);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					board.dismiss();
					mController.openShare(mContext, platform, new SnsPostListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(String platform, int status) {
							// Status 200 is the only value shown as success; any other status
							// shows the failure toast.
							if (status == 200) {
								AppToast.toastShortMessage(mContext, "分享成功");
							} else {
								AppToast.toastShortMessage(mContext, "分享失败");
							}
						}
					});
				}
			});
		}
		// Gravity is set before showing and the size after, so the sheet sits at the bottom and
		// spans the full screen width.
		board.getWindow().setGravity(Gravity.BOTTOM);
		board.show();
		board.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Empty default, so subclasses that register views through addOnClickListener override only
	 * the ids they handle.
	 */
	@Override
	public void onClick(View v) {
	}
}
