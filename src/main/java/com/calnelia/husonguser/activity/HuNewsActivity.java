/*
 * Shows the user's messages in a paged pull-to-refresh list, with a radio group switching between
 * two message types. Opening the screen writes 0 to the "news_number" count in the "HuSong"
 * preferences, then loads the first page of type 2. Switching tabs resets the startid cursor and
 * reloads as a refresh. A reply is dropped if the tab has changed since its request was sent.
 * After each non-empty page, startid holds the messageId of that page's last row.
 */
package com.calnelia.husonguser.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.HuNewsDynamicAdapter;
import com.calnelia.husonguser.bean.HuNews;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.CollectionUtils;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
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
 * 消息列表
 * 
 * 
 */
public class HuNewsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final String TAG = "HuNewsActivity";
	/**
	 * loadfinish and loadrefresh are false while a request is in flight, so pull gestures during
	 * that time send no new request.
	 */
	private boolean loadfinish = true;
	private boolean loadrefresh = true;
	private int startid = 0;
	private XListView listview;
	private List<HuNews> list;
	private HuNewsDynamicAdapter dAdapter;

	private RadioGroup news_group;
	private RadioButton news_evaluate, news_notice;
	private LinearLayout empty_layout;
	/**
	 * Sent as the request's "type"; the evaluate button selects 2 and the notice button selects 1.
	 */
	private int news_type = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_news);

		SharedPreferences prefs = getSharedPreferences("HuSong",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes the zero synchronously, before the list starts loading.
		editor.putInt("news_number", 0);
		editor.commit();

		initBack();
		find();
		initListView();

		// Loads as type 1 (append), which matches a first page here because the adapter is empty
		// and startid is 0.
		loadData(1);
	}

	private void find() {
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		news_group = (RadioGroup) findViewById(R.id.news_group);
		news_evaluate = (RadioButton) findViewById(R.id.news_evaluate);
		news_notice = (RadioButton) findViewById(R.id.news_notice);

		news_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == news_evaluate.getId()) {
							news_type = 2;
							// Resetting the cursor and loading as type 2 replaces the previous
							// tab's rows once the reply arrives.
							startid = 0;
							loadData(2);
						} else if (checkedId == news_notice.getId()) {
							news_type = 1;
							startid = 0;
							loadData(2);
						}

					}
				});
	}

	private void initListView() {
		listview = (XListView) findViewById(R.id.employer_listview);
		list = new ArrayList<HuNews>();
		dAdapter = new HuNewsDynamicAdapter(this, list);
		listview.setAdapter(dAdapter);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		listview.startLoadMore();
		listview.setRefreshTime();
		listview.setXListViewListener(this, 1);
	}

	/**
	 * 加载消息
	 * 
	 * @param type
	 *            1:加载更多 2:刷新
	 */
	public void loadData(final int type) {

		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("startid", startid);
		params.put("size", 10);
		params.put("type", news_type);
		params.put("userid", getUserInfo().userid);
		// Captures the tab at send time so onSuccess can detect a tab switch that happened while
		// the request was in flight.
		final int requested_type = news_type;
		HttpUtil.post("http://www.courier-service.example/produce.client/message/list.htm", params,
				new TextHttpResponseHandler() {
					@Override
					public void onStart() {
						loadfinish = false;
						loadrefresh = false;
					}

					@Override
					public void onFinish() {
						listview.stopLoadMore();
						loadfinish = true;
						listview.stopRefresh();
						loadrefresh = true;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.courier-service.example/produce.client/message/list.htm", throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						LogUtil.i(TAG, data);
						// A stale reply is discarded so the old tab's rows do not mix with the new
						// tab's; onFinish still runs and raises the loading flags.
						if (requested_type != news_type)
							return;
						TypeToken<Messages<List<HuNews>>> token = new TypeToken<Messages<List<HuNews>>>() {
						};
						Messages<List<HuNews>> dataPackage = GSONUtils
								.fromJson(data, token);
						if (dataPackage.code == 0) {
							// On refresh the rows are cleared first, and load-more is turned back
							// on in case an earlier empty page turned it off.
							if (type == 2) {
								dAdapter.list.clear();
								dAdapter.notifyDataSetChanged();
								listview.setPullLoadEnable(true);
							}
							// An empty page is taken as the end of the list and turns load-more
							// off.
							if (CollectionUtils.isNotEmpty(dataPackage.datas)) {
								dAdapter.addAll(dataPackage.datas);
								startid = dataPackage.datas.get(dataPackage.datas
										.size() - 1).messageId;
							} else {
								listview.setPullLoadEnable(false);
							}
							// The empty view is shown only when the adapter holds no rows at all
							// after this page.
							if (dAdapter.list.size() > 0) {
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

	@Override
	public void onItemClick(AdapterView<?> arg0, final View view, final int pos,
			long arg3) {
	}

	@Override
	public void onRefresh(int id) {
		// Tab switches call loadData directly and do not pass through this check.
		if (loadrefresh) {
			startid = 0;
			loadData(2);
			listview.setRefreshTime();
		}
	}

	@Override
	public void onLoadMore(int id) {
		if (loadfinish) {
			loadData(1);
		}
	}
}
