/*
 * Shows orders that are being delivered in a pull-to-refresh list, with an advert carousel in the
 * list header. onCreate builds the header, requests the adverts once and wires up the list.
 * onResume reloads orders from the start while the static is_refresh flag is set, and shows either
 * the list or a login prompt. loadOrdersData pages through orders, using startid as a cursor that
 * moves to the last order's orderid. Results from the screens opened here patch or remove rows in
 * place, and two back presses within two seconds end the process.
 */
package com.calnelia.husonguser.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.HuGoingAdapter;
import com.calnelia.husonguser.adapter.ViewPagerAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.AdvertInfo;
import com.calnelia.husonguser.bean.AdvertList;
import com.calnelia.husonguser.bean.HuCircleInfo;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.CollectionUtils;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.StringUtils;
import com.calnelia.husonguser.view.DecoratorViewPager;
import com.calnelia.husonguser.view.ShowDialog;
import com.calnelia.husonguser.view.ViewPagerProduce;
import com.calnelia.husonguser.xlist.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 正在送货的单子
 * 
 */
public class HuGoingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private static final String TAG = "HuCircleActivity";
	private HuGoingAdapter adapter;
	private XListView listview;
	private List<HuCircleInfo> list;
	/**
	 * False from onStart to onFinish of an order request; onLoadMore only sends a request while it
	 * is true, so load-more gestures during a request are dropped.
	 */
	private boolean loadfinish = true;
	/**
	 * Static and public, so it outlives this instance; onResume reloads orders only while it is
	 * true and then clears it.
	 */
	public static boolean is_refresh = true;
	private boolean loadrefresh = true;
	/**
	 * Paging cursor: 0 asks for the first page, and after each non-empty page it holds the orderid
	 * of that page's last row.
	 */
	private int startid = 0;
	/**
	 * Inflated without a parent; it becomes the list header and also holds the carousel views that
	 * initload looks up.
	 */
	private View header;
	private LinearLayout notice_layout, empty_layout;
	private RelativeLayout login_layout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_going);

		addOnClickListener(R.id.login);
		// Must run before loadAdvertData and initListView, because both use header and
		// initListView adds it to the list.
		find();
		loadAdvertData();
		initListView();
	}

	private void find() {
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);

		header = mInflater.inflate(R.layout.hu_index_top, null);
		notice_layout = ViewHolder.get(header, R.id.notice_layout);
		notice_layout.setVisibility(View.GONE);
		login_layout = (RelativeLayout) findViewById(R.id.login_layout);

	}

	@Override
	protected void onResume() {

		// Sets HuCircleActivity's flag so that screen reloads on its next resume.
		HuCircleActivity.is_refresh = true;

		if (isLogin()) {

			if (is_refresh) {
				// Type 2 with cursor 0 fetches the first page and replaces the current rows on
				// success.
				startid = 0;
				loadOrdersData(2);
			}
			login_layout.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.GONE);
			login_layout.setVisibility(View.VISIBLE);
		}
		// Cleared whether or not a reload ran, so a later resume reloads only if the flag has been
		// set to true again.
		is_refresh = false;
		super.onResume();
	}

	private void initListView() {
		listview = (XListView) findViewById(R.id.hu_listview);
		// Android list views expect header views to be added before setAdapter.
		listview.addHeaderView(header);

		list = new ArrayList<HuCircleInfo>();
		adapter = new HuGoingAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		listview.startLoadMore();
		listview.setRefreshTime();
		listview.setXListViewListener(this, 1);
		listview.setOnItemClickListener(this);
	}

	/**
	 * function:加载广告
	 */
	private void loadAdvertData() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("cityname", cityName);

		LogUtil.i("输入参数", "-->>" + startid + "+" + cityName);
		HttpUtil.post("http://www.courier-service.example/produce.client/index/advert/list.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.courier-service.example/produce.client/index/advert/list.htm", throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						LogUtil.i(TAG, data);
						TypeToken<Messages<AdvertInfo>> token = new TypeToken<Messages<AdvertInfo>>() {
						};
						Messages<AdvertInfo> dataPackage = GSONUtils
								.fromJson(data, token);
						// Code 0 means success; any other code shows the server's message as a
						// toast.
						if (dataPackage.code == 0) {
							initload(dataPackage.datas.adverts);
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.message);
						}

					}

				});
	}

	/**
	 * 加载订单
	 * 
	 * @param type
	 *            1:加载更多 2:刷新
	 */
	private void loadOrdersData(final int type) {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("startid", startid);
		// Pages hold at most 10 orders, and startid tells the server where the previous page
		// ended.
		params.put("size", 10);
		// A user who is not signed in is sent as userid 0.
		params.put("userid", isLogin() ? getUserInfo().userid : 0);
		params.put("cityname", cityName);

		LogUtil.i("输入参数", "-->>" + startid + "+" + cityName);
		HttpUtil.post("http://www.courier-service.example/produce.client/index/orders/tasking.htm", params,
				new TextHttpResponseHandler() {
					@Override
					public void onStart() {
						// Lowering both flags makes onRefresh and onLoadMore ignore gestures while
						// this request is in flight; onFinish raises them again after success or
						// failure.
						loadfinish = false;
						loadrefresh = false;
					}

					@Override
					public void onFinish() {
						// Both spinners are stopped because either a refresh or a load-more may
						// have started this request.
						listview.stopLoadMore();
						loadfinish = true;
						listview.stopRefresh();
						loadrefresh = true;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.courier-service.example/produce.client/index/orders/tasking.htm", throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						LogUtil.i(TAG, data);
						TypeToken<Messages<List<HuCircleInfo>>> token = new TypeToken<Messages<List<HuCircleInfo>>>() {
						};
						Messages<List<HuCircleInfo>> dataPackage = GSONUtils
								.fromJson(data, token);
						if (dataPackage.code == 0) {
							// On refresh the old rows are cleared before the new page is appended,
							// and load-more is turned back on in case an earlier empty page turned
							// it off.
							if (type == 2) {
								adapter.list.clear();
								adapter.notifyDataSetChanged();
								listview.setPullLoadEnable(true);
							}
							// For example, a page whose last order has orderid 57 sets startid to
							// 57 for the next load-more; an empty page is taken as the end and
							// turns load-more off.
							if (CollectionUtils.isNotEmpty(dataPackage.datas)) {
								adapter.addAll(dataPackage.datas);
								startid = dataPackage.datas.get(dataPackage.datas
										.size() - 1).orderid;
							} else {
								listview.setPullLoadEnable(false);
							}
							
							// Visibility follows the adapter's total row count, not the size of
							// this page, so only an empty list overall shows empty_layout.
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
	 * 
	 * function:加载数据
	 */
	private void initload(final List<AdvertList> list) {

		// ViewHolder.get finds the carousel pager and its dot row inside the inflated header.
		DecoratorViewPager viewPager = ViewHolder.get(header,
				R.id.view_pager);

		LinearLayout pointGroup = ViewHolder.get(header,
				R.id.pointGroup);

		new ViewPagerProduce<AdvertList>(
				viewPager, pointGroup, mContext, list, 2,
				new ViewPagerAdapter.ViewPagerChild<AdvertList>() {

					@Override
					public View createView(final AdvertList item, Context context) {
						// Each advert becomes a full-size, centre-cropped ImageView that loads
						// item.picpath and opens a target that depends on item.type when tapped.
						ImageView imageView = new ImageView(context);
						LinearLayout.LayoutParams viewPagerImageViewParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						imageView.setLayoutParams(viewPagerImageViewParams);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ImageLoader.getInstance().displayImage(item.picpath,
								imageView, ImageLoadOptions.getManuOptions());

						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {


								Intent intent = new Intent();
								// Types 1 and 3 both open HuDetailsActivity with type 2 and the
								// advert, type 2 does nothing, and type 4 opens a web page; types
								// 1, 3 and 4 show a login dialog first if the user is not signed
								// in.
								if (item.type == 1) {
									if(isLogin()){
										intent.setClass(mContext,HuDetailsActivity.class);
										intent.putExtra("type", 2);
										intent.putExtra("advert", item);
										startActivityForResult(intent, 10002);
									}else{
										ShowDialog.loginDialog(mContext);
									}
								} else if (item.type == 3) {
									if(isLogin()){
										intent.setClass(mContext,HuDetailsActivity.class);
										intent.putExtra("type", 2);
										intent.putExtra("advert", item);
										startActivityForResult(intent, 10002);
									}else{
										ShowDialog.loginDialog(mContext);
									}
								} else if (item.type == 2) {

								} else if (item.type == 4) {
									if (!isLogin()) {
										ShowDialog.loginDialog(mContext);
									} else {
										// The web page needs both a city name and an address from
										// location; if either is empty, a toast appears and
										// nothing opens.
										if (StringUtils.isEmpty(cityName)) {
											AppToast.toastShortMessage(
													mContext, "定位错误，请重启程序");
										} else {
											if (StringUtils
													.isEmpty(location_address)) {
												AppToast.toastShortMessage(
														mContext, "定位错误，请重启程序");
											} else {
												intent.setClass(mContext,
														AdvertActivity.class);
												// The query string begins with '?', so item.url is
												// used as a bare address; the city and address are
												// URI-encoded because they can hold spaces or
												// non-ASCII text, while the numeric ids and
												// coordinates are appended as they are.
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
												startActivityForResult(intent, 1002);
											}
										}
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
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login:
			intent.setClass(mContext, LoginActivity.class);
			intent.putExtra("is_refresh", true);
			startActivity(intent);
			break;
		case R.id.userinfo_img:
			intent.setClass(mContext, UserInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Index into adapter.list of the row last opened through onItemClick, used when the 1003
	 * result comes back.
	 */
	private int position;

	@Override
	public void onItemClick(AdapterView<?> arg0, final View view, final int pos,
			long arg3) {

		// pos 0 and 1 are the list's pull header and the adverts' header, the last the load-more footer
		if (pos < 2 || pos - 2 >= adapter.list.size()) {
			return;
		}
		// For example, tapping list position 5 opens data row 3.
		position = pos -2;
		Intent intent = new Intent();

		intent.setClass(mContext,
				MyHuOrderActivity.class);
		intent.putExtra("orderId", adapter.list.get(pos - 2).orderid);
		startActivityForResult(intent, 1003);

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
		if (loadfinish) {
			loadOrdersData(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Branches on the result code that the finished screen set.
		switch (resultCode) {
		// Reloads the list from the first page.
		case 10002:
			startid = 0;
			loadOrdersData(2);
			listview.setRefreshTime();
			break;
		case 1002:
			// With no result data the whole list is reloaded; otherwise the new status is written
			// to the row at HuGoingAdapter.pos, a static index held by the adapter.
			if (data == null) {
				startid = 0;
				loadOrdersData(2);
				listview.setRefreshTime();
			} else {
				int type = data.getIntExtra("type", -1);
				adapter.list.get(HuGoingAdapter.pos).status = type;
				adapter.notifyDataSetChanged();
			}

			break;
		case 1003:
			int status = data.getIntExtra("status", -1);
			// A status from 0 to 7 updates the opened row in place; -1 (no extra) or a value above
			// 7 removes the row. For example, 3 updates the row and 8 removes it.
			if (status != -1 && status <= 7) {
				adapter.list.get(position).status = status;
				adapter.notifyDataSetChanged();
			} else {
				adapter.list.remove(position);
				adapter.notifyDataSetChanged();
			}

			break;
		case 10004:
			// Adds the returned tips to the tip of the row at HuGoingAdapter.pos; for example, a
			// tip of 5.0 and tips of 2.0 give 7.0.
			is_refresh = false;
			double tips = data.getDoubleExtra("tips", -1);
			adapter.list.get(HuGoingAdapter.pos).tip = adapter.list
					.get(HuGoingAdapter.pos).tip + tips;
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Static, so the time of the last back press survives recreation of this activity.
	 */
	private static long firstTime;

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms ends the process; for example, presses at 10000 and 11500
		// ms pass the check because 12000 > 11500. Each press records its own time.
		if (firstTime + 2000 > System.currentTimeMillis()) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} else {
			AppToast.toastShortMessage(this, "再按一次退出程序");
		}
		firstTime = System.currentTimeMillis();
	}

}
