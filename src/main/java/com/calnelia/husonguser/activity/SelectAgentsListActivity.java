/*
 * Lists the agents available for one order, fetched from the order broker list endpoint with a
 * sort type taken from a radio group. Data loads once at creation and again on every sort change.
 * The first load appends to the empty list, and later loads clear the adapter first, so new
 * results replace the old ones instead of stacking. Pull refresh and load more are disabled, and
 * the item click, refresh and load-more callbacks have empty bodies.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.SelectAgentsListAdapter;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.bean.SelectAgents;
import com.calnelia.husonguser.util.AppToast;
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
 * 选择经纪人列表
 */
public class SelectAgentsListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	private static final String TAG = "SelectAgentsListActivity";
	private XListView listview;
	/**
	 * Defaults to -1 when the extra is missing and is posted as orderid unchanged.
	 */
	private int orderId;
	private SelectAgentsListAdapter adapter;
	private List<SelectAgents> list;
	private RadioGroup select_group;
	private RadioButton default_sort,distance,goods_evaluate,level;
	/** 排序类型,由选中的排序按钮决定：1默认排序，2 goods_evaluate，3等级，4距离*/
	private int type = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_agents_list);
		initTitle("选择经纪人");
		initBack();
		orderId = getIntent().getIntExtra("orderId", -1);
		find();
		initListView();
		loadData(1);
	}
	private void find(){
		select_group = (RadioGroup) findViewById(R.id.select_group);
		default_sort = (RadioButton) findViewById(R.id.default_sort);
		distance = (RadioButton) findViewById(R.id.distance);
		goods_evaluate = (RadioButton) findViewById(R.id.goods_evaluate);
		level = (RadioButton) findViewById(R.id.level);
		select_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each button to the server's sort code, then reloads with mode 2 so the old
				// results are cleared. Distance sends 4 and goods evaluation sends 2, so the
				// numbers do not follow the button order.
				if (checkedId == default_sort.getId()) {
					type = 1;
					loadData(2);
				}else if (checkedId == distance.getId()) {
					type = 4;
					loadData(2);
				}else if (checkedId == goods_evaluate.getId()) {
					type = 2;
					loadData(2);
				}else if (checkedId == level.getId()) {
					type = 3;
					loadData(2);
				}
			}
		});
	}
	
	private void initListView(){
		listview = (XListView) findViewById(R.id.agents_listview);
		list =  new ArrayList<SelectAgents>();
		adapter = new SelectAgentsListAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		// With these flags, image loading keeps running during a touch scroll and pauses during a
		// fling.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listview.setOnItemClickListener(this);
	}
	
	/**
	 * @param type 2时先清空列表再加载
	 */
	private void loadData(final int type){
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("orderid", orderId);
		params.put("type", this.type);
		String url = "http://www.api.example/produce.client/orders/orderbrokerlist.htm";
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String data) {
				LogUtil.i(TAG, data);
				TypeToken<Messages<List<SelectAgents>>> token = new TypeToken<Messages<List<SelectAgents>>>() {};
				Messages<List<SelectAgents>> dataPackage = GSONUtils.fromJson(data, token);
				// Success on this endpoint is code 0 with the list in datas, unlike the "1000"
				// error_code convention of the account and comment requests.
				if (dataPackage.code == 0) {
					if (type ==2) {
						// The list is cleared inside the success callback rather than before the
						// request, so old results stay visible until new ones arrive and remain if
						// the request fails.
						adapter.list.clear();
						adapter.notifyDataSetChanged();
					}
					adapter.addAll(dataPackage.datas);
				}else {
					AppToast.toastShortMessage(mContext, dataPackage.message);
				}
			}
			@Override
			public void onStart() {
				dialog.show();
			}
			@Override
			public void onFinish() {
				dialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				String url = "http://www.api.example/produce.client/orders/orderbrokerlist.htm";
				LogUtil.e(TAG, url, throwable);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens AddressEditActivity with type 1.
		case R.id.add_address:
			Intent intent = new Intent();
			intent.setClass(mContext, AddressEditActivity.class);
			intent.putExtra("type", 1);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		
	}
	@Override
	public void onRefresh(int id) {
		
	}
	@Override
	public void onLoadMore(int id) {
		
	}
}
