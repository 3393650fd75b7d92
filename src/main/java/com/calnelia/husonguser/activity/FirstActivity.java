/*
 * Shows the start screen while it registers the device and waits for a location fix. onCreate
 * starts the push service, configures and starts the location client, and posts a device
 * registration. The code that registration returns is stored under devicenumber in the HuSong
 * preferences. The screen is left only from the location listener: the first fix fills the shared
 * location fields on BaseActivity, schedules a jump one second later and stops the client. The
 * jump opens ShowActivity on a first launch, otherwise the main tab screen with the city name.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.PhoneNumber;
import com.calnelia.husonguser.tabhost.HuIndexTabActivity;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 欢迎界面
 *
 */
public class FirstActivity extends BaseActivity {
	private static final String TAG  ="FirstActivity" ;
	public LocationClient mmLocationClient;
	public FirstLocationListener mmMyLocationListener;
	
	/**
	 * Filled from the location fix and passed to the tab screen; it stays null until a fix
	 * arrives.
	 */
	public static String cityName = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		JPushInterface.init(getApplicationContext());
		mmLocationClient = new LocationClient(mContext);
		initFirstLocation();
		// The listener is registered before start so that it receives the first fix.
		mmMyLocationListener = new FirstLocationListener();
		mmLocationClient.registerLocationListener(mmMyLocationListener);
		mmLocationClient.start();
		loadData();
	}
	
	private void initJump() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// On this branch the isfirstin flag is written as false before moving on to
				// ShowActivity.
				if (isFirstIn()) {
					SharedPreferences.Editor editor = getSharedPreferences("HuSong", MODE_PRIVATE).edit();
					editor.putBoolean("isfirstin", false);
					editor.commit();
					Intent intent = new Intent(mContext, ShowActivity.class);
					startActivity(intent);
					mContext.finish();
				} else {
					Intent intent = new Intent(mContext, HuIndexTabActivity.class);
					intent.putExtra("cityName", cityName);
					startActivity(intent);
					mContext.finish();
				}
				// Cancelling after the single run ends the timer's background thread.
				timer.cancel();
			}
		};
		// Runs once, 1000 ms after the location fix that called this method.
		timer.schedule(task, 1000);
	}

	
	private void loadData() {
	
		HttpUtil.post("http://www.api-server.example/produce.client/phonenumber/system/save.htm",
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.api-server.example/produce.client/phonenumber/system/save.htm", throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						LogUtil.i(TAG, data);
						TypeToken<PhoneNumber> token = new TypeToken<PhoneNumber>() {
						};
						PhoneNumber dataPackage = GSONUtils.fromJson(data, token);
						// Only error_code 1000 counts as success; any other code shows the
						// server's error text and leaves devicenumber unchanged.
						if (dataPackage.error.error_code.equals("1000")) {
							// Kept both in the inherited field for this run and in preferences for
							// later launches.
							devicenumber = dataPackage.CODE;
							SharedPreferences.Editor editor = getSharedPreferences(
									"HuSong", MODE_PRIVATE).edit();
							editor.putString("devicenumber", devicenumber);
							editor.commit();
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.error.error);
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}
				});
	}
	
	@Override
	protected void onResume() {
		JPushInterface.onResume(mContext);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(mContext);
		super.onPause();
	}
	

	public void initFirstLocation() {
		LocationClientOption option = new LocationClientOption();
		// Address lookup is needed because the listener reads the city and the address string.
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setIgnoreKillProcess(true);
		mmLocationClient.setLocOption(option);
	}

	public class FirstLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			cityName = location.getCity();
			BaseActivity.latitude = location.getLatitude();
			BaseActivity.longitude = location.getLongitude();
			BaseActivity.location_address = location.getAddrStr();
			BaseActivity.cityName = location.getCity();
	
			initJump();
			// Stopped after the first fix, since one fix is enough to leave the screen.
			mmLocationClient.stop();

		}
	}
}
