/*
 * Lists the user's evaluations in two tabs, loaded ten at a time into a pull-to-load list. The
 * radio group picks the tab, resets the cursor startid and reloads. Scrolling to the end calls
 * onLoadMore, which asks for the next page only when no request is running. Each page's last
 * evaluateid becomes the next startid, and an empty page turns loading off. The tab value is held
 * both here and in a static field on the adapter, so the two must change together.
 */
package com.calnelia.husonguser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.EvaluationListAdapter;
import com.calnelia.husonguser.bean.EvaluationList;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.CollectionUtils;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.xlist.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 评价列表
 */
public class EvaluationListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final String TAG = "EvaluationListActivity";
	private RadioGroup news_group;
	private LinearLayout empty_layout;
	private XListView listview;
	private List<EvaluationList> list;
	private EvaluationListAdapter adapter;
	private RadioButton evaluate_from, evaluate_to;
	/**
	 * False from a request's start until its finish, so onLoadMore never starts a second,
	 * overlapping page request.
	 */
	private boolean loadfinish = true;
	/**
	 * startid is the paging cursor: 0 asks for the first page, and afterwards it holds the
	 * evaluateid of the last row received; evaluate_type is the tab, 1 or 2.
	 */
	private int startid = 0, evaluate_type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_list);
		initBack();
		find();
		initListView();
		loadData(1);
	}

	private void find() {
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		news_group = (RadioGroup) findViewById(R.id.news_group);
		evaluate_from = (RadioButton) findViewById(R.id.news_evaluate);
		evaluate_to = (RadioButton) findViewById(R.id.news_notice);
		news_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The previous tab may have reached its end and switched loading off, so
						// loading is turned back on for the new tab.
						listview.setPullLoadEnable(true);
						if (checkedId == evaluate_from.getId()) {
							EvaluationListAdapter.evaluate_type = 1;
							evaluate_type = 1;
							startid = 0;
							// Type 2 makes the response clear the old tab's rows before adding the
							// new ones.
							loadData(2);
						} else if (checkedId == evaluate_to.getId()) {
							EvaluationListAdapter.evaluate_type = 2;
							evaluate_type = 2;
							startid = 0;
							loadData(2);
						}
					}
				});
	}

	private void initListView() {
		// 初始化列表
		listview = (XListView) findViewById(R.id.evaluation_listview);
		list = new ArrayList<EvaluationList>();
		adapter = new EvaluationListAdapter(this, list);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(false);
		listview.startLoadMore();
		listview.setRefreshTime();
		listview.setAdapter(adapter);
		listview.setXListViewListener(this, 1);
	}

	// 经纪人评价
	public void loadData(final int type) {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("startid", startid);
		params.put("size", 10);
		params.put("type", evaluate_type);
		params.put("userid", getUserInfo().userid);
		// an answer for the tab the user has since left is dropped
		final int request_type = evaluate_type;
		HttpUtil.post("http://www.api-server.example/produce.client/evaluate/myevaluates.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.api-server.example/produce.client/evaluate/myevaluates.htm", throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						LogUtil.i(TAG, data);
						if (request_type != evaluate_type) {
							return;
						}
						TypeToken<Messages<List<EvaluationList>>> token = new TypeToken<Messages<List<EvaluationList>>>() {
						};
						Messages<List<EvaluationList>> dataPackage = GSONUtils
								.fromJson(data, token);
						if (dataPackage.code == 0) {
							// A tab switch sets both type 2 and startid 0, so both branches clear;
							// the first load from onCreate clears through startid alone.
							if (type == 2) {
								adapter.list.clear();
								adapter.notifyDataSetChanged();
							}
							if (startid == 0) {
								adapter.list.clear();
								adapter.notifyDataSetChanged();
							}
							if (CollectionUtils
									.isNotEmpty(dataPackage.datas)) {
								adapter.addAll(dataPackage.datas);
								// For example, if a page's last row has evaluateid 57, the next
								// request sends startid 57.
								startid = dataPackage.datas.get(dataPackage.datas.size()-1).evaluateid;
							} else {
								// An empty page means the end was reached, so pull-to-load stays
								// off until the tab changes.
								listview.setPullLoadEnable(false);
							}
							// The empty placeholder replaces the list whenever no rows are held
							// after this page.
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

					@Override
					public void onStart() {
						loadfinish = false;
					}

					@Override
					public void onFinish() {
						// Runs after success and failure alike, so the footer stops and loadfinish
						// resets even when the response failed or was dropped.
						listview.stopLoadMore();
						loadfinish = true;
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {
		// A call made while a request is running is dropped, not queued.
		if (loadfinish) {
			loadData(1);
		}
	}
}
