/*
 * Shows a paged feed of posts from a server under a header with an advert carousel and a count,
 * plus a hold-to-record voice button and a text entry that both open HuDetailsActivity. Every feed
 * load goes through loadOrdersData, and startid is the shared paging cursor. Resume, pull refresh,
 * city-change broadcasts and result code 1002 reset the cursor to 0 and replace the list, while
 * load-more appends. The two load flags keep a new request from starting while one is in flight.
 * On create it also checks the server's version number, and if the user accepts, a worker thread
 * downloads the package and posts progress codes to a main-thread handler that drives a
 * ProgressDialog and then opens the installer.
 */
package com.calnelia.husonguser.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.HuCircleAdapter;
import com.calnelia.husonguser.adapter.ViewPagerAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.AdvertInfo;
import com.calnelia.husonguser.bean.AdvertList;
import com.calnelia.husonguser.bean.HuCircleInfo;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.bean.VersionInfo;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.ChatVoiceDialog;
import com.calnelia.husonguser.util.CollectionUtils;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.StringUtils;
import com.calnelia.husonguser.util.TimeUtil;
import com.calnelia.husonguser.util.VoiceProcess;
import com.calnelia.husonguser.view.DecoratorViewPager;
import com.calnelia.husonguser.view.ShowDialog;
import com.calnelia.husonguser.view.ViewPagerProduce;
import com.calnelia.husonguser.xlist.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;

public class HuCircleActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnTouchListener {

	private static final String TAG = "HuCircleActivity";
	private LinearLayout empty_layout;
	private XListView listview;
	private HuCircleAdapter adapter;
	private View header;
	private List<HuCircleInfo> list;
	private TextView person_num;
	/**
	 * Cleared by an orders request's onStart and set again in onFinish; onLoadMore does nothing
	 * while it is false.
	 */
	private boolean loadfinish = true;
	/**
	 * Same gate for refresh. Any orders request clears both flags, so a load-more in flight also
	 * blocks refresh, and the reverse.
	 */
	private boolean loadrefresh = true;
	/**
	 * Starts true, so the first resume with a known city loads the feed. onResume then clears it,
	 * and being public static it can be set from outside to force a reload on the next resume.
	 */
	public static boolean is_refresh = true;

	/**
	 * Cursor sent as "startid". 0 asks for the newest page, and after each non-empty page it
	 * becomes the orderid of the last item received.
	 */
	private int startid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_going);

		// 注册广播
		this.registerBroadcast();

		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		connManager.getActiveNetworkInfo();

		find();
		addOnClickListener(R.id.speak_layout, R.id.btn_keyboard,
				R.id.btn_speak, R.id.edit_user_comment);

		// Inflated without a parent and attached to the list in initListView. person_num and the
		// carousel views are looked up inside it, so it must exist before the advert response
		// arrives.
		header = mInflater.inflate(R.layout.hu_index_top, null);

		person_num = ViewHolder.get(header, R.id.person_num);

		// The advert response is asynchronous, so it lands after header, person_num and the list
		// are all set up.
		loadAdvertData();
		initListView();
		// 版本检查
		loadVersionCheck();
	}

	@Override
	protected void onResume() {
		HuGoingActivity.is_refresh = true;
		// Feed loading waits until cityName is known. The cursor goes back to 0 and type 2
		// replaces the current rows.
		if (is_refresh && cityName != null) {
			startid = 0;
			loadOrdersData(2);
		}
		is_refresh = false;
		super.onResume();
	}

	private LinearLayout chat_layout;
	private LinearLayout speak_layout;

	private ImageView btn_speak;
	private TextView edit_user_comment;
	private ImageView btn_keyboard;

	private void find() {
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		chat_layout = (LinearLayout) findViewById(R.id.chat_layout);
		chat_layout.setVisibility(View.VISIBLE);

		speak_layout = (LinearLayout) findViewById(R.id.speak_layout);
		speak_layout.setOnTouchListener(this);

		btn_speak = (ImageView) findViewById(R.id.btn_speak);
		edit_user_comment = (TextView) findViewById(R.id.edit_user_comment);
		btn_keyboard = (ImageView) findViewById(R.id.btn_keyboard);
	}

	private void initListView() {

		// This one VoiceProcess is shared by the adapter and by the recording code in onTouch,
		// stopRecordVoice and deleteVoiceFile.
		voicePro = new VoiceProcess(mContext);

		listview = (XListView) findViewById(R.id.hu_listview);
		listview.addHeaderView(header);
		list = new ArrayList<HuCircleInfo>();
		adapter = new HuCircleAdapter(HuCircleActivity.this, list, voicePro);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);

		// Pauses image loading only while the list is flinging, not during a slow scroll.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		listview.startLoadMore();

		listview.setRefreshTime();
		// The id 1 is handed back to onRefresh and onLoadMore, which ignore it.
		listview.setXListViewListener(this, 1);
	}

	/** 获取广告信息 **/
	private void loadAdvertData() {

		RequestParams params = new RequestParams();

		params.put("devicenumber", getCode());
		params.put("cityname", cityName);
		LogUtil.i("输入参数", "-->>" + startid + "+" + cityName);
		HttpUtil.post("http://www.app-server.example/produce.client/index/advert/list.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String responseString,
							Throwable throwable) {
						LogUtil.e(TAG, "http://www.app-server.example/produce.client/index/advert/list.htm", throwable);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String data) {
						LogUtil.i(TAG, data);
						TypeToken<Messages<AdvertInfo>> type = new TypeToken<Messages<AdvertInfo>>() {
						};
						Messages<AdvertInfo> dataPackage = GSONUtils.fromJson(
								data, type);
						// Code 0 means success: the carousel is built from adverts and brokerCount
						// goes into the header. Any other code shows the server's message.
						if (dataPackage.code == 0) {
							initload(dataPackage.datas.adverts);
							person_num.setText("" + dataPackage.datas.brokerCount);
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.message);
						}

					}
				});
	}

	/**
	 * type 2 clears the rows before adding the response, and any other value (1 from load-more)
	 * appends. Asks for 10 items after startid, and sends userid 0 when not logged in.
	 */
	private void loadOrdersData(final int type) {
		RequestParams params = new RequestParams();

		params.put("devicenumber", getCode());
		params.put("startid", startid);
		params.put("size", 10);
		params.put("userid", isLogin() ? getUserInfo().userid : 0);
		params.put("cityname", cityName);

		LogUtil.i("输入参数", "-->>" + startid + "+" + cityName);
		HttpUtil.post("http://www.app-server.example/produce.client/index/orders/index.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String responseString,
							Throwable throwable) {
						LogUtil.e(TAG, "http://www.app-server.example/produce.client/index/orders/index.htm", throwable);
					}

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the flags reopen and
						// the list's loading indicators stop either way.
						listview.stopLoadMore();
						loadfinish = true;

						listview.stopRefresh();
						loadrefresh = true;
					}

					@Override
					public void onStart() {
						loadfinish = false;
						loadrefresh = false;
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String data) {
						LogUtil.i(TAG, data);
						TypeToken<Messages<List<HuCircleInfo>>> token = new TypeToken<Messages<List<HuCircleInfo>>>() {
						};
						Messages<List<HuCircleInfo>> dataPackage = GSONUtils
								.fromJson(data, token);
						if (dataPackage.code == 0) {

							// The clear happens only on a successful response, so a failed refresh
							// keeps the old rows on screen.
							if (type == 2) {// 获取新数据 覆盖之前数据源

								adapter.list.clear();
								adapter.notifyDataSetChanged();
							}

							if (CollectionUtils
									.isNotEmpty(dataPackage.datas)) {
								// A non-empty page re-enables load-more, which may have been
								// disabled when the end of the list was reached earlier.
								listview.setPullLoadEnable(true);
								// Example: a page whose last item has orderid 41 leaves startid at
								// 41, so the next load-more asks for items after 41.
								adapter.addAll(dataPackage.datas);
								// 获取 最下边的orderId
								startid = dataPackage.datas.get(dataPackage.datas.size() - 1).orderid;
							} else {
								// An empty page turns off pull-to-load, so further pages are only
								// requested after a refresh returns data again.
								listview.setPullLoadEnable(false);
							}
							// Decided on the merged adapter list, so an empty appended page still
							// shows the earlier rows.
							if (adapter.list.size() > 0) {
								listview.setVisibility(View.VISIBLE);
								empty_layout.setVisibility(View.GONE);
							} else {
								listview.setVisibility(View.GONE);
								empty_layout.setVisibility(View.VISIBLE);
							}
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.message);
						}

					}
				});
	}

	/**
	 * Builds one full-size, center-cropped ImageView per advert. A null list is swapped for an
	 * empty one so ViewPagerProduce always gets a list.
	 */
	private void initload(List<AdvertList> advert) {
		if (advert == null) {
			advert = new ArrayList<AdvertList>();
		}
		DecoratorViewPager viewPager = ViewHolder.get(header, R.id.view_pager);
		LinearLayout pointGroup = ViewHolder.get(header, R.id.pointGroup);
		new ViewPagerProduce<AdvertList>(viewPager, pointGroup, mContext, advert, 2,
				new ViewPagerAdapter.ViewPagerChild<AdvertList>() {

					@Override
					public View createView(final AdvertList item, Context context) {
						ImageView imageView = new ImageView(context);
						LinearLayout.LayoutParams viewPagerImageViewParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						imageView.setLayoutParams(viewPagerImageViewParams);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ImageLoader.getInstance().displayImage(item.picpath,
								imageView,
								ImageLoadOptions.getManuOptions());
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// Types 1 and 3 open HuDetailsActivity with the advert and type 2.
								// Type 4 opens AdvertActivity with a URL, and any other type does
								// nothing. Both paths ask to log in first.
								if (item.type == 1
										|| item.type == 3) {
									if (isLogin()) {
										intent.setClass(mContext,
												HuDetailsActivity.class);
										intent.putExtra("type",
												2);
										intent.putExtra(
												"advert",
												item);
										startActivityForResult(intent,
												10002);
									} else {
										ShowDialog.loginDialog(mContext);
									}
								} else if (item.type == 4) {
									// 跳转到广告页面
									if (isLogin()) {
										// City and address are both appended to the URL, so an
										// empty one stops navigation. Uri.encode percent-escapes
										// them, and any non-ASCII text such as a Chinese city name
										// is escaped too.
										if (StringUtils.isEmpty(cityName)) {
											AppToast.toastShortMessage(mContext,
													"定位错误，请重启程序");
										} else if (StringUtils
												.isEmpty(location_address)) {
											AppToast.toastShortMessage(mContext,
													"定位错误，请重启程序");
										} else {
											intent.setClass(mContext,
													AdvertActivity.class);
											intent.putExtra(
													"url",
													item.url
															+ "?userId="
															+ getUserInfo().userid
															+ "&advertId="
															+ item.advertid
															+ "&lat="
															+ latitude
															+ "&lng="
															+ longitude
															+ "&cityname="
															+ Uri.encode(cityName)
															+ "&address="
															+ Uri.encode(location_address));
											startActivityForResult(
													intent,
													1002);
										}
									} else {
										ShowDialog.loginDialog(mContext);
									}
								}
							}
						});
						return imageView;
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Handles the ids registered through addOnClickListener in onCreate.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_keyboard:

			// Switches to text mode: hides the keyboard icon and the hold-to-speak area, and shows
			// the mic icon and the text entry. btn_speak reverses this.
			btn_keyboard.setVisibility(View.GONE);
			speak_layout.setVisibility(View.GONE);
			btn_speak.setVisibility(View.VISIBLE);
			edit_user_comment.setVisibility(View.VISIBLE);

			break;
		case R.id.btn_speak:

			btn_keyboard.setVisibility(View.VISIBLE);
			speak_layout.setVisibility(View.VISIBLE);
			btn_speak.setVisibility(View.GONE);
			edit_user_comment.setVisibility(View.GONE);

			break;
		// The text entry is not edited here. Tapping it opens HuDetailsActivity with type 2 and no
		// voice file, while type 1 is used for a recorded voice post.
		case R.id.edit_user_comment:
			if (isLogin()) {
				intent.setClass(mContext, HuDetailsActivity.class);
				intent.putExtra("type", 2);
				startActivityForResult(intent, 10002);
			} else {
				ShowDialog.loginDialog(mContext);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh(int id) {
		if (loadrefresh) {
			startid = 0;
			loadOrdersData(2);
			listview.setRefreshTime();
		}
	}

	@Override
	public void onLoadMore(int id) {
		// The cursor is not reset, so the request continues after the last item already shown.
		if (loadfinish) {
			loadOrdersData(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on resultCode, not requestCode. The returning activities signal what changed
		// through these codes.
		switch (resultCode) {

		case 1002:
			//广告内部 下单
			startid = 0;
			loadOrdersData(2);
			listview.setRefreshTime();
			break;
		case 1004:
			// Only the row at adapter.pos is patched locally instead of reloading the feed.
			adapter.list.get(adapter.pos).commentCount = adapter.list
					.get(adapter.pos).commentCount + 1;

			adapter.notifyDataSetChanged();
			break;
		case 10005:
			// count is added to the comment total. zan_status -1 removes the user's like, 1 adds
			// it, and 0 leaves it alone. Example: zambiaCount 5 with -1 becomes 4 and zambiastatus
			// 0.
			int count = data.getIntExtra("count", 0);
			int zan_status = data.getIntExtra("zan_status", 0);

			adapter.list.get(adapter.pos).commentCount = adapter.list
					.get(adapter.pos).commentCount + count;

			if (zan_status == -1) {
				adapter.list.get(adapter.pos).zambiaCount = adapter.list
						.get(adapter.pos).zambiaCount - 1;
				adapter.list.get(adapter.pos).zambiastatus = 0;

			} else if (zan_status == 1) {
				adapter.list.get(adapter.pos).zambiaCount = adapter.list
						.get(adapter.pos).zambiaCount + 1;
				adapter.list.get(adapter.pos).zambiastatus = 1;
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	/**
	 * isCancel is toggled by dragging. voiceLen holds the start time in seconds during a press and
	 * the duration after release.
	 */
	private boolean isCancel = false;
	private ChatVoiceDialog voiceDlg = null;
	private VoiceProcess voicePro;
	private int voiceLen = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {

		case R.id.speak_layout: {

			// The dialog is created on the first press and reused until release dismisses it and
			// sets it to null.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isLogin()) {
					isCancel = false;
					if (voiceDlg == null)
						voiceDlg = ChatVoiceDialog.getDialogInstance(this, 1);
					voiceDlg.setMessage(getString(R.string.chat_finger_up_cancel));
					voiceDlg.show();
					String voiceFileName = getVoiceName();
					System.out.println("voiceFileName = " + voiceFileName);
					this.startRecordVoice(voiceFileName);
					voiceLen = TimeUtil.getCurrentTimeSecond();
				} else {
					ShowDialog.loginDialog(mContext);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isLogin()) {
					stopRecordVoice();
					if (voiceDlg != null) {
						voiceDlg.dismiss();
						voiceDlg = null;
					}
					// 处理录音完成事件...
					int time = TimeUtil.getCurrentTimeSecond();
					// A start time later than now is treated as crossing midnight with an
					// 86400-second day. Example: start 86390 and now 5 gives 86400 - 86390 + 5 =
					// 15 seconds.
					if (voiceLen > time)
						voiceLen = 24 * 60 * 60 - voiceLen + time;
					else
						voiceLen = time - voiceLen;
					// A cancelled, under-2-second or over-25-second recording is deleted. Only
					// lengths from 2 to 25 seconds inclusive are passed on as the voiceFile extra.
					if (isCancel == true) {
						// 取消录音
						System.out.println("取消录音");
						voicePro.deleteVoiceFile();
					} else
					// 录音完成
					if (voiceLen < 2) {
						AppToast.toastShortMessage(mContext, "录音时间太短");
						System.out.println("录音时间太短,取消录音");
						voicePro.deleteVoiceFile();

					} else if (voiceLen > 25) {
						AppToast.toastShortMessage(mContext, "录音时间太长");
						System.out.println("录音时间太长,取消录音");
						voicePro.deleteVoiceFile();

					} else {
						System.out.println("录音完成 voiceLen = " + voiceLen);
						File f = voicePro.getVoiceFile();
						if (f != null)
							System.out.println("file path = " + f.getPath());
						Intent intent = new Intent();
						intent.setClass(mContext, HuDetailsActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("voiceFile", f);
						startActivityForResult(intent, 10002);

					}
					voiceLen = 0;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (isLogin()) {
					// 手指上滑超出范围时取消录音
					if (event.getY() < -20) {
						if (voiceDlg != null) {
							voiceDlg.setMessage(getString(R.string.chat_finger_leave_cancel));
							voiceDlg.setImage(1);
						}
						isCancel = true;
					} else {
						if (voiceDlg != null) {
							voiceDlg.setMessage(getString(R.string.chat_finger_up_cancel));
							voiceDlg.setImage(2);
						}
						isCancel = false;
					}
				}
			}

			break;
		}

		default:
			break;
		}
		// Returning false lets the view's own touch handling run as well.
		return false;
	}

	public void startRecordVoice(String voiceName) {
		if (voicePro == null) {
			voicePro = new VoiceProcess(mContext);
		}
		voicePro.startRecordVoice(voiceName);
	}

	public void stopRecordVoice() {
		if (voicePro != null) {
			voicePro.stopRecordVoice();
		}
	}

	/**
	 * Builds a name from the current local time with unpadded fields, for example year-month-day
	 * hour.minute.second.amr. Time.month counts from 0, hence the +1.
	 */
	public static String getVoiceName() {
		int year, month, monthday, hour, minute, second;
		String suffix = ".amr";
		Time tm = new Time();
		tm.setToNow();
		year = tm.year;
		month = tm.month + 1;
		monthday = tm.monthDay;
		hour = tm.hour;
		minute = tm.minute;
		second = tm.second;

		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append("-");
		sb.append(month);
		sb.append("-");
		sb.append(monthday);
		sb.append(" ");
		sb.append(hour);
		sb.append(".");
		sb.append(minute);
		sb.append(".");
		sb.append(second);
		sb.append(suffix);
		return sb.toString();
	}

	private CityChangeReceiver cityChangeReceiver;

	private void registerBroadcast() {
		// 注册广播监听
		cityChangeReceiver = new CityChangeReceiver();
		IntentFilter filter = new IntentFilter();

		// Priority 1000 only orders this receiver among ordered broadcasts. Only the city-change
		// action is acted on in onReceive.
		filter.setPriority(1000);

		filter.addAction("com.calnelia.husong.RECEIVE_RMESSAGE");
		filter.addAction("com.calnelia.husong.RECEIVER_CITY_CHANGE_ACTION");
		registerReceiver(cityChangeReceiver, filter);
	}

	private class CityChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.calnelia.husong.RECEIVER_CITY_CHANGE_ACTION".equals(action)) {
				// The new city's feed starts from the top, with rows replaced and the list
				// scrolled back to the first item.
				startid = 0;
				loadOrdersData(2);
				listview.setSelection(0);
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(cityChangeReceiver);

		super.onDestroy();
	}

	/**
	 * Written by down_file on the worker thread and read by the handler on the main thread.
	 */
	private String filename;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog dialog = null;
	private int downLoadFileSize;
	private int fileSize;

	/**
	 * 声明一个handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// Values are whole megabytes by integer division, e.g. 5,500,000 bytes shows
					// as 5. A file under 1 MB gives a maximum of 0.
					dialog.setMax(fileSize / (1024 * 1024));
					dialog.setProgress(downLoadFileSize / (1024 * 1024));
					break;
				case 1:
					dialog.setProgress(downLoadFileSize / (1024 * 1024));
					break;
				case 2:
					Toast.makeText(mContext, "文件下载完成", Toast.LENGTH_LONG)
							.show();
					dialog.dismiss();
					// Same location down_file writes to: external storage root plus filename.
					String fileName = Environment.getExternalStorageDirectory()
							+ "/" + filename;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(fileName)),
							"application/vnd.android.package-archive");
					startActivity(intent);

					break;
				case -1:
					dialog.dismiss();
					String error = msg.getData().getString("error");
					Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS: // 输出下载进度
			dialog = new ProgressDialog(HuCircleActivity.this);
			dialog.setMessage("版本更新中，请稍后...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置风格为长进度条
			dialog.setCancelable(false);
			dialog.show();
			return dialog;
		default:
			return null;
		}
	}

	private void loadVersionCheck() {

		RequestParams params = new RequestParams();

		params.put("devicenumber", getCode());

		HttpUtil.post("http://www.app-server.example/produce.client/version/check.htm", params,
				new TextHttpResponseHandler() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, String data) {
						
						LogUtil.i(TAG, data);
						TypeToken<Messages<VersionInfo>> type = new TypeToken<Messages<VersionInfo>>() {
						};
						Messages<VersionInfo> dataPackage = GSONUtils
								.fromJson(data, type);
						if (dataPackage.code == 0) {
							// Compares dotted versions part by part, treating missing parts as 0,
							// and stops at the first nonzero difference. Example: 1.10 against 1.9
							// gives 10 - 9 = 1, so the prompt shows, while 1.2 against 1.2.0 gives
							// 0. A non-numeric part makes parseInt throw.
							String[] latest = dataPackage.datas.versionCode.split("\\."), current = getVersion().split("\\.");
							int newer = 0;
							for (int i = 0; newer == 0 && i < Math.max(latest.length, current.length); i++)
								newer = (i < latest.length ? Integer.parseInt(latest[i]) : 0) - (i < current.length ? Integer.parseInt(current[i]) : 0);
							if (newer > 0) {
								initdialog(dataPackage.datas.url);
							}
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.message);
						}
						
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, String responseString,
							Throwable throwable) {
						LogUtil.e(TAG, "http://www.app-server.example/produce.client/version/check.htm", throwable);
					}
					
					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * Runs on the worker thread started by the confirm button. It sends code 0 once, code 1 after
	 * every 1 KB chunk and code 2 at the end. Throwing IOException makes the caller post code -1.
	 */
	public void down_file(String url, String path) throws IOException {
		// 下载函数
		filename = "呼送.apk";
		// 获取文件名
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		fileSize = conn.getContentLength();// 根据响应获取文件大小
		// A missing or zero content length is rejected because the progress maximum is derived
		// from it.
		if (fileSize <= 0)
			throw new IOException("无法获知文件大小 ");
		if (is == null)
			throw new IOException("stream is null");
		// 把数据存入路径+文件名
		FileOutputStream fos = new FileOutputStream(path + filename);
		byte buf[] = new byte[1024];
		downLoadFileSize = 0;
		sendMsg(0);
		do {
			// 循环读取
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
			// 更新进度条
			sendMsg(1);
		} while (true);
		fos.close();
		sendMsg(2);
		try {
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Shows a full-width prompt. Confirm opens the progress dialog first so the field exists
	 * before the worker sends code 0.
	 */
	private void initdialog(final String str) {

		final Dialog del_dialog = new Dialog(mContext,
				R.style.MyDialogStyleTheme);
		del_dialog.setContentView(R.layout.prompt);
		del_dialog.show();

		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = del_dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		del_dialog.getWindow().setAttributes(lp);

		Window window = del_dialog.getWindow();
		((TextView) window.findViewById(R.id.prompt_title)).setText("你的版本已经out了，赶快来更新吧！");

		Button cancel = (Button) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				del_dialog.cancel();
			}
		});

		final Button confirm = (Button) window.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				del_dialog.cancel();
				showDialog(DIALOG_DOWNLOAD_PROGRESS);
				new Thread() {
					@Override
					public void run() {
						try {
							// The directory must end with a slash because down_file appends the
							// file name directly.
							down_file(str, Environment.getExternalStorageDirectory() + "/");
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							Message msg = handler.obtainMessage(-1);
							msg.getData().putString("error", "文件下载失败");
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		});

	}

	/**
	 * Static, so it survives activity recreation within the process.
	 */
	private static long firstTime;

	@Override
	public void onBackPressed() {// 用户退出键盘方式
		// Two presses within 2000 ms end the process. Example: presses at t and t+1500 exit, while
		// t+2500 shows the toast again and restarts the window from that press.
		if (firstTime + 2000 > System.currentTimeMillis()) {// 两次按key相隔时间在2000毫秒内
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} else {
			AppToast.toastShortMessage(this, "再按一次退出程序"); // 退出程序
		}
		firstTime = System.currentTimeMillis();
	}
}
